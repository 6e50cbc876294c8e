package com.mivara.wanfantian.decoding;

import android.app.Activity;

/**
 * Finishes the scanner when the inactivity time is up.
 */
final class InactivityFinishTask implements Runnable {

	private final Activity activity;

	InactivityFinishTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
