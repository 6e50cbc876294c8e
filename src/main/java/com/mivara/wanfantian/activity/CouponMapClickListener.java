/*
 * On click, opens MapActivity with the bound PlaceInfo as the "bean" extra, which putExtra accepts
 * only because PlaceInfo is serializable or parcelable.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.bean.PlaceInfo;

class CouponMapClickListener implements View.OnClickListener {
	final CouponDetailActivity activity;
	final PlaceInfo coupon;

	CouponMapClickListener(CouponDetailActivity _activity, PlaceInfo _coupon) {
		activity = _activity;
		coupon = _coupon;
	}

	@Override
	public void onClick(View v) {
		Intent mapIntent = new Intent(activity, MapActivity.class);
		mapIntent.putExtra("bean", coupon);
		activity.startActivity(mapIntent);
	}
}
