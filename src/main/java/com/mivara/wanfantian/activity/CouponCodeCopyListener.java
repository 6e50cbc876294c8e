/*
 * On click, opens the place detail screen for the bound PlaceInfo by its id through
 * ActivityNavigator.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.untils.ActivityNavigator;

class CouponCodeCopyListener implements View.OnClickListener {
	final CouponDetailActivity activity;
	final PlaceInfo coupon;

	CouponCodeCopyListener(CouponDetailActivity _activity, PlaceInfo _coupon) {
		activity = _activity;
		coupon = _coupon;
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.startPlaceDetail(activity, coupon.getId());
	}
}
