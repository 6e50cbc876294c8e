/*
 * Dialog button handler that dismisses the dialog, calls the organizer's number through
 * ACTION_CALL, and logs the same StatService event as CouponDetailCallDialogListener. Unlike that
 * class, it holds the coupon detail activity directly rather than reaching it through a click
 * listener.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

/**
 * 打电话监听器
 */
class CouponDetailDirectCallListener implements DialogInterface.OnClickListener {
    final CouponDetailExActivity activity;

    CouponDetailDirectCallListener(CouponDetailExActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + activity.detail.organizer.phone));
        activity.startActivity(phoneIntent);
        StatService.onEvent(activity, "11", "pass", 1);
    }
}
