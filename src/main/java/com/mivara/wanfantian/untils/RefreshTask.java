package com.mivara.wanfantian.untils;

/**
 * Asks the host activity to reload.
 */
class RefreshTask implements Runnable {

	final WebJsInterface instance;

	RefreshTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

		this.instance.activity.refresh();

	}

}
