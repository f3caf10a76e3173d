package com.brametra.videocpature.screenshot;

import android.support.v4.view.ViewPager;

/**
 * Keeps the activity's currentIndex on the selected page; the other two callbacks are empty.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final ImageViewerActivity activity;

	PageChangeListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
