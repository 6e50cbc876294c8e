/*
 * Opens the coupon detail screen for str, passing 1 and null to ActivityNavigator, without
 * finishing the WebJsInterface's activity; skipped when that activity is finishing.
 */
package com.mivara.wanfantian.untils;

class ShowToastTask implements Runnable {

	final WebJsInterface instance;

	final String str;

	ShowToastTask(WebJsInterface instance, String str) {

		this.instance = instance;

		this.str = str;

	}

	@Override

	public void run() {

		try {

			if (!instance.activity.isFinishing()) {

				ActivityNavigator.startCouponDetail(instance.activity,

				this.str, 1, null);

			}

		} catch (Exception e) {

		}

	}

}
