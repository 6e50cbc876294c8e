/*
 * Opens the place detail screen for str through ActivityNavigator and finishes the
 * WebJsInterface's activity, unless it is already finishing; exceptions are ignored.
 */
package com.mivara.wanfantian.untils;

class ShowMessageAndExitTask implements Runnable {

	final WebJsInterface instance;

	final String str;

	ShowMessageAndExitTask(WebJsInterface instance, String str) {

		this.instance = instance;

		this.str = str;

	}

	@Override
	public void run() {

		try {

			if (!instance.activity.isFinishing()) {

				ActivityNavigator.startPlaceDetail(instance.activity, this.str);

				instance.activity.finish();

			}

		} catch (Exception e) {

		}

	}

}
