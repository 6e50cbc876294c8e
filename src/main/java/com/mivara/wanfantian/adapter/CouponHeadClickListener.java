/*
 * Opens the coupon's detail when its header is tapped, choosing the screen by coupon type and
 * passing the hosting activity's coupon and order ids.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.CouponDetailActivity;
import com.mivara.wanfantian.untils.ActivityNavigator;

class CouponHeadClickListener implements View.OnClickListener {
	final CouponQrcodeAdapter adapter;

	CouponHeadClickListener(CouponQrcodeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// Type 2 goes to the order detail screen; every other type opens the coupon detail with
		// the ids as extras id and rid.
		if (adapter.coupon.type == 2) {
			ActivityNavigator.startOrderDetail(adapter.activity,adapter.activity.couponId,adapter.activity.orderId,false);
		}else{
			Intent intent = new Intent();
			intent.setClass(adapter.activity,CouponDetailActivity.class);
			intent.putExtra("id", adapter.activity.couponId);
			intent.putExtra("rid",adapter.activity.orderId);
			adapter.activity.startActivity(intent);
		}
	
	}

}
