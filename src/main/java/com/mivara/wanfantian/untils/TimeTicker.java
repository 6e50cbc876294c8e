/*
 * Run once per second by TimeCounter.start, adding 1000 ms to its owner's currentTime on each run.
 */
package com.mivara.wanfantian.untils;

class TimeTicker implements Runnable {
    final TimeCounter owner;

    TimeTicker(TimeCounter owner) {
        this.owner = owner;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
	public void run() {
        owner.currentTime += 1000L;
    }
}
