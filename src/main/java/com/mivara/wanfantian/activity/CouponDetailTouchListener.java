/*
 * Turns a touch on the submit view into a call to activity.onSubmitClick when the finger lifts.
 */
package com.mivara.wanfantian.activity;

import android.view.MotionEvent;
import android.view.View;

class CouponDetailTouchListener implements View.OnTouchListener {
    final CouponDetailExActivity activity;

    CouponDetailTouchListener(CouponDetailExActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                activity.onSubmitClick();
        }
        // Returning true consumes every touch event, including down and move, so the view's own
        // click handling never runs and the submit fires only on ACTION_UP.
        return true;
    }
}
