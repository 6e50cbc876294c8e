/*
 * Touch listener that dismisses the ShareDialog's inner dialog when a touch lands outside it and
 * consumes that event; every other action returns false, so normal touch handling goes on.
 */
package com.mivara.wanfantian.view;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {
    final ShareDialog dialog;

    DismissOnTouchListener(ShareDialog shareDialog) {
        this.dialog = shareDialog;
    }
    public boolean onTouch(View v, MotionEvent event) {
        // 4 is MotionEvent.ACTION_OUTSIDE
        if (event.getAction() != 4) {
            return false;
        }
        this.dialog.dialog.dismiss();
        return true;
    }
}
