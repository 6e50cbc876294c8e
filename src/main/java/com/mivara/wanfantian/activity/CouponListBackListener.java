/*
 * Finishes the coupon list activity whenever the view this listener is attached to is clicked.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class CouponListBackListener implements View.OnClickListener {
    final CouponListActivity activity;

    CouponListBackListener(CouponListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
