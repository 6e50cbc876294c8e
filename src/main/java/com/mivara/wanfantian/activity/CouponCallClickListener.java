/*
 * On click, asks the user to confirm calling the place's phone number; the call itself is placed
 * by CouponCallConfirmListener, which reads the activity and coupon from this listener.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.untils.DialogUtils;

class CouponCallClickListener implements View.OnClickListener {
	final CouponDetailActivity activity;
	final PlaceInfo coupon;

	CouponCallClickListener(CouponDetailActivity _activity, PlaceInfo _coupon) {
		activity = _activity;
		coupon = _coupon;
	}

	@Override
	public void onClick(View v) {
		DialogUtils.showConfirmDialog(activity,
				String.format("是否拨打电话%s?", coupon.getPhone()),
				new CouponCallConfirmListener(this));
	}
}
