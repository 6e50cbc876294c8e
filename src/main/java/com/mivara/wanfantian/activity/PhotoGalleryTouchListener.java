/*
 * Exit callback from the gallery's TouchView. It finishes the pager adapter's activity, which
 * closes the gallery.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.widget.TouchView;

class PhotoGalleryTouchListener implements TouchView.TouchExitListener {
	final PhotoGalleryActivity.PhotoPagerAdapter galleryActivity;

	PhotoGalleryTouchListener(PhotoGalleryActivity.PhotoPagerAdapter galleryActivity) {
		this.galleryActivity = galleryActivity;
	}

	@Override
	public void onClose() {
		galleryActivity.activity.finish();
	}
}
