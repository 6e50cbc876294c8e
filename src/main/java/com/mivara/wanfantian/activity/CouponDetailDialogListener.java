/*
 * Sets the activity's needsRefresh flag whichever share dialog view is tapped; the tapped view
 * itself is not read.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.view.ShareDialog;

class CouponDetailDialogListener implements ShareDialog.CustomDialogListener {
	final CouponDetailActivity activity;

	CouponDetailDialogListener(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onViewTap(View view) {
		activity.needsRefresh = true;
	}
}
