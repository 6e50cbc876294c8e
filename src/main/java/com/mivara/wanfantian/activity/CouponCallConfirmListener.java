/*
 * Runs when the call dialog is confirmed: it closes the dialog, starts ACTION_CALL with a tel: URI
 * built from the coupon's phone and records an analytics event through StatService. ACTION_CALL
 * dials at once, so the app needs the CALL_PHONE permission.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

class CouponCallConfirmListener implements DialogInterface.OnClickListener {
	final CouponCallClickListener parent;

	CouponCallConfirmListener(CouponCallClickListener _parent) {
		parent = _parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ parent.coupon.getPhone()));
		parent.activity.startActivity(intent);
		StatService.onEvent(parent.activity, "11", "pass", 1);
	}
}
