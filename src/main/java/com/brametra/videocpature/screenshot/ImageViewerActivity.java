/*
 * Pages through image files whose paths come in the "imageList" extra, starting at "currentImg". A
 * tap on an image toggles the top and bottom bars together with full-screen mode. Share and open
 * build a Uri for the file at currentIndex, and delete asks for confirmation first. The page,
 * button and dialog listeners each receive this activity. onResume hides the controls, so every
 * return to the screen starts in full screen.
 */
package com.brametra.videocpature.screenshot;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.brametra.videocpature.ImagePagerAdapter;
import com.brametra.videocpature.R;
import com.brametra.videocpature.util.ScreenModeHelper;
import com.brametra.videocpature.util.ViewAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class ImageViewerActivity extends AppCompatActivity implements
        ImagePagerAdapter.OnImageClickListener {

	ImagePagerAdapter adapter;
	private ViewPager pager;
	List<String> imagePaths;
	/**
	 * This is the index into imagePaths that shareImage and openImage read. onCreate sets it from
	 * the "currentImg" extra, defaulting to 0.
	 */
	int currentIndex;
	private View topBar;
	private View bottomBar;
	private View backButton;
	/**
	 * onImageClick decides between show and hide from this flag alone.
	 */
	private boolean controlsHidden = false;

	/**
	 * The analytics event is logged before the dialog appears. The cancel button has no listener,
	 * so it only dismisses the dialog.
	 */
	final void confirmDelete() {
		MobclickAgent.onEvent(this, "event_0010");
		new AlertDialog.Builder(this)
				.setMessage("确认删除图片吗？")
				.setPositiveButton("删除", new DeleteConfirmListener(this))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * Full screen is entered on every call. The bars animate only when the top bar is visible, and
	 * the bottom bar follows that check rather than its own visibility.
	 */
	private void hideControls() {

		ScreenModeHelper.enterFullScreen(this);

		if (topBar.getVisibility() == View.VISIBLE) {
			ViewAnimator.animateTopOut(topBar);
			topBar.setVisibility(View.INVISIBLE);
			ViewAnimator.animateBottomOut(bottomBar);
			bottomBar.setVisibility(View.INVISIBLE);
		}

		controlsHidden = true;
	}

	final void shareImage() {
		MobclickAgent.onEvent(this, "event_0012");
		String path = imagePaths.get(currentIndex);
		// An empty path does nothing, so no chooser is shown.
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "com.talmetro.screenrecord.fileprovider", new File(path));
			} else {
				uri = Uri.fromFile(new File(path));
			}
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(intent, "分享到："));
		}
	}

	/**
	 * The flag is cleared before the visibility check, so the next tap hides the controls even if
	 * the bars were already visible.
	 */
	private void showControls() {

		ScreenModeHelper.exitFullScreen(this);
		controlsHidden = false;

		if (topBar.getVisibility() != View.VISIBLE) {
			ViewAnimator.animateTopIn(topBar);
			topBar.setVisibility(View.VISIBLE);
			ViewAnimator.animateBottomIn(bottomBar);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This uses the same Uri choice as shareImage but sends ACTION_VIEW with an image type, so the
	 * chooser lists viewer apps.
	 */
	final void openImage() {
		MobclickAgent.onEvent(this, "event_0009");
		String path = imagePaths.get(currentIndex);
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(this, "com.talmetro.screenrecord.fileprovider", new File(path));
			} else {
				uri = Uri.fromFile(new File(path));
			}
			intent.setDataAndType(uri, "image/*");
			startActivity(Intent.createChooser(intent, "打开方式："));
		}
	}

	@Override
	public void onImageClick() {
		if (controlsHidden) {
			showControls();
		} else {
			hideControls();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_image_viewer);

		imagePaths = getIntent().getStringArrayListExtra("imageList");

		int index = getIntent().getIntExtra("currentImg", 0);

		topBar = findViewById(R.id.topBar);
		// Starting hidden means the first hideControls, in onResume, finds the top bar invisible
		// and skips the out-animation of both bars.
		topBar.setVisibility(View.INVISIBLE);

		bottomBar = findViewById(R.id.bottomBar);
		bottomBar.setVisibility(View.INVISIBLE);

		backButton = findViewById(R.id.action_back);

		pager = (ViewPager) findViewById(R.id.viewpager);
		// ViewPager raises limits below 1 to 1, so one page stays loaded on each side.
		pager.setOffscreenPageLimit(0);
		adapter = new ImagePagerAdapter(this, imagePaths);
		pager.setAdapter(adapter);
		adapter.setListener(this);

		// A 50 px gap separates pages while swiping.
		pager.setPageMargin(50);
		pager.setCurrentItem(index);
		currentIndex = index;

		int statusHeight = 0;
		// This looks up the platform dimension by name. A result of 0 means it was not found,
		// which keeps statusHeight at 0 and skips the margin.
		int resourceId = getBaseContext().getApplicationContext()
				.getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = getBaseContext().getApplicationContext()
					.getResources().getDimensionPixelSize(resourceId);
		}

		// Offsets topBar by the status bar height, e.g. 24 dp is 72 px at 3x density.
		if (statusHeight != 0) {
			((FrameLayout.LayoutParams) topBar.getLayoutParams()).setMargins(
					0, statusHeight, 0, 0);
		}

		pager.addOnPageChangeListener(new PageChangeListener(this));

		findViewById(R.id.shareBtn).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.openBtn).setOnClickListener(
				new OpenClickListener(this));
		findViewById(R.id.deleteBtn).setOnClickListener(
				new DeleteClickListener(this));
		findViewById(R.id.moreBtn).setOnClickListener(new MoreClickListener(this));
		backButton.setOnClickListener(new CloseClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first launch and after every return, leaving controlsHidden true so the next tap
		// shows the bars.
		hideControls();
	}
}
