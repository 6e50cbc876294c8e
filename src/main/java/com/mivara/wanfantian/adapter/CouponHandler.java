/*
 * Handles every message by calling notifyDataSetChanged on its adapter, which redraws the coupon
 * list after each countdown tick.
 */
package com.mivara.wanfantian.adapter;

import android.os.Handler;
import android.os.Message;

class CouponHandler extends Handler {
    final CouponAdapter owner;

    CouponHandler(CouponAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.notifyDataSetChanged();
    }
}
