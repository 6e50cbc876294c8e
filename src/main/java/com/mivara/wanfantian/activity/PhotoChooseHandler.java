/*
 * For any message, refreshes the photo grid adapter on the handler's thread. The message contents
 * are ignored.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

class PhotoChooseHandler extends Handler {

	final PhotoChooseActivity activity;

	PhotoChooseHandler(PhotoChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.adapter.notifyDataSetChanged();
	}
}
