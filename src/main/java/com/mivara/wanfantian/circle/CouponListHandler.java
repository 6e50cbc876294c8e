/*
 * Handler held by CouponListFragment; it keeps a fragment reference, but handleMessage only passes
 * messages to the base Handler.
 */
package com.mivara.wanfantian.circle;

import android.os.Handler;
import android.os.Message;

class CouponListHandler extends Handler {
    final CouponListFragment fragment;

    CouponListHandler(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
