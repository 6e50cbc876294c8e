/*
 * Click listener that closes the log screen by finishing LogAct.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class LogActCloseListener implements View.OnClickListener {

    final LogAct logActivity;

    LogActCloseListener(LogAct logActivity) {
        this.logActivity = logActivity;
    }

    @Override
    public void onClick(View v) {
        logActivity.finish();
    }
}
