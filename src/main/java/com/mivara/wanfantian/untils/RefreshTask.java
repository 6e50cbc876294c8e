package com.mivara.wanfantian.untils;

/**
 * Asks the host activity to offer a picture (album or camera) for the page to upload.
 */
class RefreshTask implements Runnable {

	final WebJsInterface instance;

	RefreshTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

		this.instance.activity.showPhotoDialog();

	}

}
