/*
 * Confirm button of the refund dialog: it closes the dialog, then asks the activity to request a
 * refund for the parent listener's couponId.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class CouponRefundConfirmListener implements DialogInterface.OnClickListener {
	final CouponRefundClickListener parent;

	CouponRefundConfirmListener(CouponRefundClickListener _parent) {
		parent = _parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.activity.requestRefund(parent.couponId);
	}
}
