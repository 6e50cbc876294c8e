/*
 * Asks the user to confirm before calling a place's phone number.
 */
package com.mivara.wanfantian.activity;

import android.text.TextUtils;
import android.view.View;

import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.untils.DialogUtils;

/**
 * 拨打电话事件
 * 
 */
class PlaceDetailCallListener implements View.OnClickListener {

	final PlaceDetailExActivity activity;
	final PlaceInfo place;

	PlaceDetailCallListener(PlaceDetailExActivity activity, PlaceInfo place) {
		this.activity = activity;
		this.place = place;
	}

	@Override
	public void onClick(View view) {
		// A null or empty number shows no dialog, so the click does nothing.
		if (!TextUtils.isEmpty(place.getPhone())) {
			String title = String.format("是否拨打电话%s?", place.getPhone());
			// Passing this lets the dialog listener reach both the activity and the place.
			DialogUtils.showConfirmDialog(activity, title, new PlaceDetailCallDialogListener(this));
		}
	}

}
