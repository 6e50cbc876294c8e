/*
 * Starts MainActivityCapture from the WebJsInterface's activity and finishes that activity, unless
 * it is already finishing; any exception is caught and dropped.
 */
package com.mivara.wanfantian.untils;

import android.content.Intent;

import com.mivara.wanfantian.activity.MainActivityCapture;

class StartCaptureTask implements Runnable {

	final WebJsInterface instance;

	StartCaptureTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

		try {

			if (!instance.activity.isFinishing()) {

				Intent intent = new Intent(instance.activity,

				MainActivityCapture.class);

				instance.activity.startActivity(intent);

				instance.activity.finish();

			}

		} catch (Exception e) {

		}

	}

}
