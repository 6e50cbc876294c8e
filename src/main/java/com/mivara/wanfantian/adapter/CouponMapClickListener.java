/*
 * Opens the map screen for the place built by the coupon header's address row, passing it as the
 * extra bean, which requires PlaceInfo to be Serializable or Parcelable.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.MapActivity;
import com.mivara.wanfantian.bean.PlaceInfo;

class CouponMapClickListener implements View.OnClickListener {
	final CouponQrcodeAdapter adapter;
	final PlaceInfo location;

	CouponMapClickListener(CouponQrcodeAdapter adapter, PlaceInfo loc) {
		this.adapter = adapter;
		this.location = loc;
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent(adapter.activity, MapActivity.class);
		in.putExtra("bean", location);
		adapter.activity.startActivity(in);
	}

}
