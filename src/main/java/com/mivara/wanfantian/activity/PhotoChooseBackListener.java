/*
 * Back button handler for the photo chooser: a click finishes the activity.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

/**
 * 返回事件
 * 
 */
class PhotoChooseBackListener implements View.OnClickListener {

	final PhotoChooseActivity activity;

	PhotoChooseBackListener(PhotoChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
