/*
 * Back button handler for the album list: a click finishes the activity.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

/**
 * 返回事件监听
 * 
 */
class PhotoAlbumBackListener implements View.OnClickListener {

	final PhotoAlbumActivity activity;

	PhotoAlbumBackListener(PhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
