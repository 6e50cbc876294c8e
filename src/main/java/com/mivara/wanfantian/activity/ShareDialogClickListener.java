/*
 * Dialog button that closes the dialog and starts sharing with text naming the coupon's title, so
 * couponBean must already be set.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class ShareDialogClickListener implements DialogInterface.OnClickListener {
	final CouponDetailActivity activity;

	ShareDialogClickListener(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.shareCoupon(String.format("我在玩翻天app上购买了%s，小伙伴们一起来玩吧。",
				activity.couponBean.getTitle()));
	}

}
