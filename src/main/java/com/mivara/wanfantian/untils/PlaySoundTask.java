/*
 * Runnable holding a WebJsInterface; its run method has no effect.
 */
package com.mivara.wanfantian.untils;

class PlaySoundTask implements Runnable {

	final WebJsInterface instance;

	PlaySoundTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

	}

}
