/*
 * Asks the user to confirm before calling the coupon's number; on confirm, PhoneCallDialogListener
 * reads the same number back from this listener and dials it.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.untils.DialogUtils;

class PhoneClickListener implements View.OnClickListener {
	final CouponQrcodeAdapter adapter;
	final String phone;

	PhoneClickListener(CouponQrcodeAdapter adapter, String phone) {
		this.adapter = adapter;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		DialogUtils.showConfirmDialog(adapter.activity,
				String.format("是否拨打电话%s?", phone), new PhoneCallDialogListener(
						this));

	}


}
