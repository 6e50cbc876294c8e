package com.mivara.wanfantian.untils;

/**
 * Holds the interface but performs no action.
 */
class NoOpTaskB implements Runnable {

	final WebJsInterface instance;

	NoOpTaskB(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

	}

}
