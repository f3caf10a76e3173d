package com.brametra.videocpature.screenshot;

import android.view.View;

/**
 * The delete button: asks before deleting the current image.
 */
class InfoClickListener implements View.OnClickListener {

	private final ImageViewerActivity activity;

	InfoClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmDelete();
	}
}
