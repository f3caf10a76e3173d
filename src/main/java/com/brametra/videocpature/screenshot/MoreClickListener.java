package com.brametra.videocpature.screenshot;

import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * Like the edit button of ImagePopupWindow, this only shows a placeholder toast.
 */
class MoreClickListener implements View.OnClickListener {

	private final ImageViewerActivity activity;

	MoreClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, "编辑功能敬请期待", Toast.LENGTH_SHORT).show();
		MobclickAgent.onEvent(activity, "event_0011");
	}
}
