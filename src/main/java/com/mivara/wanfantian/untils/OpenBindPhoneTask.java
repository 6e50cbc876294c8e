/*
 * Starts BindingPhoneActivity from the WebJsInterface's activity and then finishes that activity,
 * doing neither if it is already finishing; any exception is swallowed.
 */
package com.mivara.wanfantian.untils;

import android.content.Intent;

import com.mivara.wanfantian.activity.BindingPhoneActivity;

class OpenBindPhoneTask implements Runnable {

	final WebJsInterface instance;

	OpenBindPhoneTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

		try {

			if (!instance.activity.isFinishing()) {

				Intent intent = new Intent();

				intent.setClass(instance.activity, BindingPhoneActivity.class);

				instance.activity.startActivity(intent);

				instance.activity.finish();

			}

		} catch (Exception e) {

		}

	}

}
