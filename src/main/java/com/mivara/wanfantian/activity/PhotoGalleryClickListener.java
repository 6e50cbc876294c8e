/*
 * Click handler held by the gallery pager adapter. Tapping closes the gallery by finishing the
 * adapter's activity.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class PhotoGalleryClickListener implements View.OnClickListener {
	final PhotoGalleryActivity.PhotoPagerAdapter galleryActivity;

	PhotoGalleryClickListener(PhotoGalleryActivity.PhotoPagerAdapter galleryActivity) {
		this.galleryActivity = galleryActivity;
	}

	@Override
	public void onClick(View arg0) {
		galleryActivity.activity.finish();
	}
}
