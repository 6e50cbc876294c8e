/*
 * Sets the activity's resumeRefresh flag for any share dialog tap except the btn_sina button,
 * which leaves the flag unchanged.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.view.ShareDialog;

class CouponDetailExShareListener implements ShareDialog.CustomDialogListener {
	final CouponDetailExActivity activity;

	CouponDetailExShareListener(CouponDetailExActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onViewTap(View view) {
		if (view.getId() != R.id.btn_sina) {
			activity.resumeRefresh = true;
		}
	}
}
