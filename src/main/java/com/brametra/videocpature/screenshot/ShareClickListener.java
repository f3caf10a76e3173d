package com.brametra.videocpature.screenshot;

import android.view.View;

/**
 * Shares the current image.
 */
class ShareClickListener implements View.OnClickListener {

	private final ImageViewerActivity activity;

	ShareClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareImage();
	}
}
