/*
 * Marks each photo in the current album whose path appears in selectedPaths, then messages the
 * activity's handler so the grid redraws.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.PhotoItem;

/**
 * 更新列表中已选择状态的线程
 * 
 */
class PhotoChooseSelectRunnable implements Runnable {

	final PhotoChooseActivity activity;

	PhotoChooseSelectRunnable(PhotoChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This only sets flags to true; photos not in the list keep their existing state.
		for (PhotoItem item : activity.album.getPhotos()) {
			for (String path : activity.selectedPaths) {
				if (item.getPath().equals(path)) {
					item.setSelected(true);
					break;
				}
			}
		}
		activity.handler.sendEmptyMessage(0);
	}

}
