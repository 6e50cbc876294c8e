/*
 * Runs when the call confirmation is accepted. It dismisses the dialog, starts an ACTION_CALL
 * intent for the organizer's number, and records a StatService event. The number is read from the
 * activity at click time.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

/**
 * 打电话监听器
 */
class CouponDetailCallDialogListener implements DialogInterface.OnClickListener {
    final CouponDetailCallClickListener confirmListener;

    CouponDetailCallDialogListener(CouponDetailCallClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // ACTION_CALL places the call directly instead of opening the dialer, which requires the
        // app to hold the CALL_PHONE permission.
        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + confirmListener.activity.detail.organizer.phone));
        confirmListener.activity.startActivity(phoneIntent);
        StatService.onEvent(confirmListener.activity, "11", "pass", 1);
    }
}
