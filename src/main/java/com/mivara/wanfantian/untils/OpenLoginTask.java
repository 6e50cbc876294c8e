/*
 * Opens LoginActivity from the WebJsInterface's activity unless it is finishing. Unlike the
 * register and bind-phone tasks it does not finish the current activity, so that activity stays
 * below the login screen. Exceptions are ignored.
 */
package com.mivara.wanfantian.untils;

import android.content.Intent;

import com.mivara.wanfantian.activity.LoginActivity;

class OpenLoginTask implements Runnable {

	final WebJsInterface instance;

	OpenLoginTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override
	public void run() {

		try {

			if (!instance.activity.isFinishing()) {

				Intent intent = new Intent();

				intent.setClass(instance.activity, LoginActivity.class);

				instance.activity.startActivity(intent);

			}

		} catch (Exception e) {

		}

	}

}
