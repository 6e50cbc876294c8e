/*
 * Runnable that sets MainActivity's backPressed flag back to false when it runs.
 */
package com.mivara.wanfantian.activity;

class MainActivityResetRunnable implements Runnable {

    final MainActivity mainActivity;

    MainActivityResetRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        mainActivity.backPressed = false;
    }
}
