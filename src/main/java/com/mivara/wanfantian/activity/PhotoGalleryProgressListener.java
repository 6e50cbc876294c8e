/*
 * Shows image download progress as a percentage on a progress bar and hides the bar once loading
 * reaches 100.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.PhotoProgressBar;

class PhotoGalleryProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
	final PhotoGalleryActivity.PhotoPagerAdapter galleryActivity;
	final PhotoProgressBar progressBar;

	PhotoGalleryProgressListener(PhotoGalleryActivity.PhotoPagerAdapter galleryActivity, PhotoProgressBar progressBar) {
		this.galleryActivity = galleryActivity;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressUpdate(String arg0, View arg1, int current, int total) {
		// The long multiply avoids int overflow on large byte counts. For example, current 512 and
		// total 2048 give 25.
		int per = (int) (current * 100L / total);
		progressBar.setProgress(per);
		if (per >= 100) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
