/*
 * Opens the photo chooser for the tapped album. It passes along the album, the current selection
 * and the selection limit.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

/**
 * 打开相册
 * 
 */
class PhotoAlbumItemClickListener implements AdapterView.OnItemClickListener {

	final PhotoAlbumActivity activity;

	PhotoAlbumItemClickListener(PhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long itemIndex) {
		Intent intent = new Intent(activity, PhotoChooseActivity.class);
		intent.putExtra("aibum", (Serializable) activity.albums.get(position));
		try {
			// The limit comes from the incoming intent and defaults to 9 when absent. The catch
			// also falls back to 9 if anything in this block throws.
			int maxLength = activity.getIntent().getIntExtra("maxLength", 9);
			intent.putStringArrayListExtra("list", activity.selectedPaths);
			intent.putExtra("maxLength", maxLength);
		} catch (Exception e) {
			intent.putExtra("maxLength", 9);
		}
		// Request code 0 means the chooser's result comes back to this activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 0);
	}

}
