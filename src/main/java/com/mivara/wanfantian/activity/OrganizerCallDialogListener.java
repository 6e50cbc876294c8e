/*
 * Confirm handler of the call dialog on the organizer page. It closes the dialog, starts a phone
 * call to the organizer's number and records an analytics event.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

/**
 * 拨打电话对话框确定回调
 * 
 */
class OrganizerCallDialogListener implements DialogInterface.OnClickListener {

	final OrganizerDetailActivity activity;

	OrganizerCallDialogListener(OrganizerDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The number is read when the button is pressed, not when the dialog was built.
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
				+ activity.organizerDetail.phone));
		activity.startActivity(phoneIntent);

		StatService.onEvent(activity, "11", "pass", 1);
	}

}
