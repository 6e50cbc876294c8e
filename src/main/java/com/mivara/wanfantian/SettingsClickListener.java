package com.mivara.wanfantian;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Closes the dialog and opens the system network settings, so the user can turn a connection on.
 */
class SettingsClickListener implements DialogInterface.OnClickListener{

	final BaseActivity activity;

	SettingsClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
