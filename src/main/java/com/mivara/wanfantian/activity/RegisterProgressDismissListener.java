/*
 * Dismisses the registration progress dialog on both success and failure of the user API call,
 * without looking at the code.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.untils.UserApi;

/**
 * 对话框关闭
 * 
 */
class RegisterProgressDismissListener implements UserApi.ResponseCallback {

	final RegisterActivity activity;
	final ProgressDialog dialog;

	RegisterProgressDismissListener(RegisterActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(int code) {
		// Dismissal is skipped when the dialog is no longer visible.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onFailure(int code) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
