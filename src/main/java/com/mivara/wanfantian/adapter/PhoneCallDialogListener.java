/*
 * Runs when the call confirmation is accepted. It dismisses the dialog, dials the coupon's number
 * directly with a CALL intent, which needs the call-phone permission, and records a statistics
 * event through StatService.
 */
package com.mivara.wanfantian.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

class PhoneCallDialogListener implements android.content.DialogInterface.OnClickListener {
	final PhoneClickListener phoneListener;

	PhoneCallDialogListener(PhoneClickListener phoneListener) {
		this.phoneListener = phoneListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(
				"android.intent.action.CALL",
				Uri.parse("tel:" + this.phoneListener.phone));
		this.phoneListener.adapter.activity.startActivity(intent);
		StatService.onEvent(this.phoneListener.adapter.activity, "11", "pass", 1);
	}
}
