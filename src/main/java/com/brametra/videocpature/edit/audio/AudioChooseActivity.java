/*
 * Presents audio tabs from an AudioPagerAdapter over an invisible bottom bar that holds an
 * AudioPlayerPanel and a select button. linkTabs creates the panel, and initBottomBar places it,
 * so linkTabs must have run first. Between onStart and onStop, a local broadcast receiver listens
 * for the "com.brametra.audioselect" action. Pause, resume, start and stop events are forwarded to
 * the panel.
 */
package com.brametra.videocpature.edit.audio;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brametra.videocpature.DensityUtils;
import com.brametra.videocpature.R;
import com.brametra.videocpature.base.BaseTabActivity;
import com.brametra.videocpature.view.AudioPlayerPanel;

public class AudioChooseActivity extends BaseTabActivity
{

    AudioPlayerPanel audioPanel;

    private IntentFilter selectFilter = new IntentFilter("com.brametra.audioselect");

    /**
     * Both fields start as null.
     */
    String selectedAudioPath = null;
    String selectedAudioName = null;

    final void clearSelection() {
    }

    BroadcastReceiver audioSelectReceiver = new AudioSelectReceiver(this);

    @Override
    protected void initBottomBar() {
        // The panel gets weight 1 in a horizontal row, so it takes the width left after the
        // fixed-size button.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        layout.addView(audioPanel, params);

        Button selectButton = new Button(this);
        selectButton.setTextColor(Color.WHITE);
        selectButton.setBackground(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        int side = (int) DensityUtils.dpToPx(40.0f, this);
        selectButton.setText("选择");

        selectButton.setOnClickListener(new SelectClickListener(this));

        // The button is 2 × 40 dp wide and 40 dp high. At 3x density, side is 120 px, so the
        // button is 240 × 120 px, with a 12 dp (36 px) right margin.
        params = new LinearLayout.LayoutParams(side * 2, side);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, (int) DensityUtils.dpToPx(12f, this), 0);
        layout.addView(selectButton, params);

        bottomLayout.addView(layout);
        // The bottom bar starts invisible, so the panel and button are not shown at first.
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loadAdapter()
    {
        AudioPagerAdapter adapter = new AudioPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void linkTabs()
    {
        tabLayout.setupWithViewPager(viewPager);
        // audioPanel is created here, and initBottomBar, onStart and onStop use it. onStart and
        // onStop dereference it without a null check.
        audioPanel = new AudioPlayerPanel(this);
    }

    @Override
    protected void initTitle()
    {
        setTitle(R.string.str_title_video_audio);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if(audioPanel != null){
            audioPanel.onActivityPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(audioPanel != null){
            audioPanel.onActivityResume();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop keeps the two calls paired, so
        // broadcasts are handled only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(audioSelectReceiver, selectFilter);

        audioPanel.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioSelectReceiver);

        audioPanel.onActivityStop();
    }
}
