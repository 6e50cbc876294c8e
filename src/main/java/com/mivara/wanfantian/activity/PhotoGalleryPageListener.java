/*
 * Keeps the gallery's page counter and current index in step with the selected page.
 */
package com.mivara.wanfantian.activity;

import android.support.v4.view.ViewPager;

class PhotoGalleryPageListener implements ViewPager.OnPageChangeListener {
	final PhotoGalleryActivity activity;
	final int pageCount;

	PhotoGalleryPageListener(PhotoGalleryActivity activity, int pageCount) {
		this.activity = activity;
		this.pageCount = pageCount;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Both operands before the string are ints, so they add first. Position 0 with pageCount 5
		// gives 1 and shows "1 /5".
		activity.pageCounter.setText(position + 1 + " /" + pageCount);
		activity.currentIndex = position;
	}
}
