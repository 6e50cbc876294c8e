package com.mivara.wanfantian.activity;

import android.os.Handler;

/**
 * Main-thread handler of the post detail screen; the screen posts its UI tasks (such as moving the
 * focus to the comment bar) through it.
 */
class MessageDetailHandler extends Handler {
	final CircleMessageDetailActivity activity;

	MessageDetailHandler(CircleMessageDetailActivity activity) {
		this.activity = activity;
	}
}
