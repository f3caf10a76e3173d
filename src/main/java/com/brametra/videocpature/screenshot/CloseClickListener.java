package com.brametra.videocpature.screenshot;

import android.view.View;

/**
 * The back button: closes the viewer.
 */
class CloseClickListener implements View.OnClickListener {

	private final ImageViewerActivity activity;

	CloseClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
