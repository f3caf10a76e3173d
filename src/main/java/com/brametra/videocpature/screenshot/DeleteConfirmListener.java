package com.brametra.videocpature.screenshot;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the current image file and drops it from the pager; the viewer closes once no image is
 * left.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	private final ImageViewerActivity activity;

	DeleteConfirmListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new File(activity.imagePaths.get(activity.currentIndex)).delete();
		// The adapter holds imagePaths itself, so this also shrinks the activity's list.
		activity.adapter.removePath(activity.currentIndex);
		if (activity.imagePaths.isEmpty()) {
			activity.finish();
		}
	}
}
