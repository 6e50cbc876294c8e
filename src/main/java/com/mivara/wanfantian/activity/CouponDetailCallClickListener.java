/*
 * Asks the user to confirm a call to the organizer, but only when the organizer's phone is
 * non-empty. Accepting is handled by CouponDetailCallDialogListener, which reads the number back
 * through this listener's activity.
 */
package com.mivara.wanfantian.activity;

import android.text.TextUtils;
import android.view.View;

import com.mivara.wanfantian.untils.DialogUtils;

/**
 * 打电话监听器
 */
class CouponDetailCallClickListener implements View.OnClickListener {
    final CouponDetailExActivity activity;

    CouponDetailCallClickListener(CouponDetailExActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null or empty phone makes the tap do nothing.
        if (!TextUtils.isEmpty(activity.detail.organizer.phone)) {
            DialogUtils.showConfirmDialog(activity, String.format("是否拨打电话%s?", activity.detail.organizer.phone), new CouponDetailCallDialogListener(this));
        }
    }
}
