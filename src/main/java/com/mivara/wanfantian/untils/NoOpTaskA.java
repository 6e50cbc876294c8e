package com.mivara.wanfantian.untils;

/**
 * Holds the interface but performs no action.
 */
class NoOpTaskA implements Runnable {

	final WebJsInterface instance;

	NoOpTaskA(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

	}

}
