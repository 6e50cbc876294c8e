package com.mivara.wanfantian.untils;

import android.content.DialogInterface;

import com.mivara.wanfantian.BaseActivity;

/**
 * Closes the dialog, then hands the OK press to a listener that knows nothing of dialogs.
 */
class DialogOkBridge implements DialogInterface.OnClickListener {

	final BaseActivity.OnOkClickListener okListener;
	final DialogUtils.OnDialogOkClickListener dialogOkListener;

	DialogOkBridge(BaseActivity.OnOkClickListener okListener) {
		this.okListener = okListener;
		this.dialogOkListener = null;
	}

	DialogOkBridge(DialogUtils.OnDialogOkClickListener dialogOkListener) {
		this.okListener = null;
		this.dialogOkListener = dialogOkListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (okListener != null) {
			okListener.OnOkClickListener();
		}
		if (dialogOkListener != null) {
			dialogOkListener.onDialogOkClick();
		}
	}
}
