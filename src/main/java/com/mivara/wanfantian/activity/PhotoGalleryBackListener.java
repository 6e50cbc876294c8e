/*
 * Back button handler for the photo gallery: a click finishes the activity.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class PhotoGalleryBackListener implements View.OnClickListener {
	final PhotoGalleryActivity activity;

	PhotoGalleryBackListener(PhotoGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
