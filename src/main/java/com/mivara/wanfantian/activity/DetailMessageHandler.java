/*
 * Keeps a CommentDetail reference but only passes messages to the default Handler behaviour.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

class DetailMessageHandler extends Handler {
	final CommentDetail detail;

	DetailMessageHandler(CommentDetail commentdetail) {
		detail = commentdetail;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
	}
}
