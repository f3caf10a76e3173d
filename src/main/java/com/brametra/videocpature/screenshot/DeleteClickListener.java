package com.brametra.videocpature.screenshot;

import android.view.View;

/**
 * The delete button: asks before deleting the current image.
 */
class DeleteClickListener implements View.OnClickListener {

	private final ImageViewerActivity activity;

	DeleteClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmDelete();
	}
}
