/*
 * Opens the organizer detail screen for the coupon's organizer id whenever the bound view is
 * clicked, reading activity.detail.organizer at click time.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.ActivityNavigator;

class CouponDetailClickListener implements View.OnClickListener {
    final CouponDetailExActivity activity;

    CouponDetailClickListener(CouponDetailExActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.startOrganizerDetail(activity, activity.detail.organizer.id);
    }
}
