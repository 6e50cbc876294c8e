/*
 * Stores the inverse of the checkbox state as the isShowCheckDialog flag through ParamTable, so
 * checking the box stores false and unchecking it stores true.
 */
package com.mivara.wanfantian.activity;

import android.widget.CompoundButton;

import com.mivara.wanfantian.database.ParamTable;

class CouponDetailCheckedChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final CouponDetailActivity activity;

	CouponDetailCheckedChangeListener(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ParamTable.putBoolean(activity,
				ParamTable.ParamKey.isShowCheckDialog, !isChecked);

	}
}
