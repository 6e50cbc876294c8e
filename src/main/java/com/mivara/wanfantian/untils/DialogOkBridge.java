package com.mivara.wanfantian.untils;

import android.content.DialogInterface;

import com.mivara.wanfantian.BaseActivity;

/**
 * Closes the dialog, then hands the OK press to a listener that knows nothing of dialogs.
 */
class DialogOkBridge implements DialogInterface.OnClickListener {

	final BaseActivity.OnOkClickListener okListener;

	DialogOkBridge(BaseActivity.OnOkClickListener okListener) {
		this.okListener = okListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		okListener.OnOkClickListener();
	}
}
