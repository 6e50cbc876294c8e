/*
 * Runnable storing the given WebJsInterface; calling run does nothing at all.
 */
package com.mivara.wanfantian.untils;

class RecordStopTask implements Runnable {

	final WebJsInterface instance;

	RecordStopTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

	}

}
