/*
 * Cancel button of the refund dialog: it only dismisses the dialog, so no refund request is sent.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class CouponRefundCancelListener implements DialogInterface.OnClickListener {
	final CouponRefundClickListener parent;

	CouponRefundCancelListener(CouponRefundClickListener _parent) {
		parent = _parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
