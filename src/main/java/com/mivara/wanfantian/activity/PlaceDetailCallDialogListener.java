/*
 * Confirm handler of the place call dialog. It closes the dialog, dials the phone of the place
 * held by the owning PlaceDetailCallListener and records an analytics event.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

/**
 * 拨打电话
 * 
 */
class PlaceDetailCallDialogListener implements DialogInterface.OnClickListener {

	final PlaceDetailCallListener callListener;

	PlaceDetailCallDialogListener(PlaceDetailCallListener callListener) {
		this.callListener = callListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The number comes from the same place that the dialog title showed.
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + callListener.place.getPhone()));
		callListener.activity.startActivity(phoneIntent);

		StatService.onEvent(callListener.activity, "11", "pass", 1);
	}

}
