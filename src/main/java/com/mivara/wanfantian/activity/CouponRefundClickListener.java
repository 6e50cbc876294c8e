/*
 * On click, shows a dialog with the coupon's refund message; its confirm button sends the refund
 * through CouponRefundConfirmListener and its cancel button just closes it. Nothing happens while
 * the activity's couponBean is null.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.DialogUtils;

class CouponRefundClickListener implements View.OnClickListener {
	final CouponDetailActivity activity;
	final String couponId;

	CouponRefundClickListener(CouponDetailActivity _activity,
			String _couponId) {
		activity = _activity;
		couponId = _couponId;
	}

	@Override
	public void onClick(View v) {
		if (activity.couponBean != null) {
			DialogUtils.showConfirmDialog(activity, "提示",
					activity.couponBean.getRefundMessage(), "确定退订",
					new CouponRefundConfirmListener(this), "取消退订",
					new CouponRefundCancelListener(this));
		}
	}
}
