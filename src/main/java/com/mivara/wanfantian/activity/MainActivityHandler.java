/*
 * A Handler subclass holding a reference to MainActivity, with no message handling of its own.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;

class MainActivityHandler extends Handler {

    final MainActivity mainActivity;

    MainActivityHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
