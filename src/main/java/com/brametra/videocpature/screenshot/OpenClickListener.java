package com.brametra.videocpature.screenshot;

import android.view.View;

/**
 * Opens the current image in a viewer app.
 */
class OpenClickListener implements View.OnClickListener {

	private final ImageViewerActivity activity;

	OpenClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openImage();
	}
}
