package com.mivara.wanfantian.untils;

import android.content.DialogInterface;

/**
 * The button of a DialogUtils dialog that was given no listener: it only closes the dialog.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
