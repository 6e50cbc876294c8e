/*
 * Runnable that calls updateCountDown on its CountDownTextView each time it runs; it holds no
 * state of its own.
 */
package com.mivara.wanfantian.widget;

class CountDownTextTicker implements Runnable {
    final CountDownTextView countDownTextView;

    CountDownTextTicker(CountDownTextView paramCountDownTextView) {
        this.countDownTextView = paramCountDownTextView;
    }

    public void run() {
        this.countDownTextView.updateCountDown();
    }
}
