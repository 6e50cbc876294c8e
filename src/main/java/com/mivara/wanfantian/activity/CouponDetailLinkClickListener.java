/*
 * On click, opens a CouponDetailActivity for the given coupon id, passed as the "id" extra, with
 * no intent flags set.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

class CouponDetailLinkClickListener implements View.OnClickListener {
	final CouponDetailActivity activity;
	final String couponId;

	CouponDetailLinkClickListener(CouponDetailActivity _activity,
			String _couponId) {
		activity = _activity;
		couponId = _couponId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, CouponDetailActivity.class);
		intent.putExtra("id", couponId);
		activity.startActivity(intent);
	}
}
