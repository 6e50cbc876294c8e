/*
 * Cancel-button handler for the network prompt; it only closes the dialog and leaves the activity
 * unused.
 */
package com.mivara.wanfantian;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener{

	final BaseActivity activity;

	DismissClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
