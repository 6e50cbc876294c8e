/*
 * Closes the registration progress dialog once the user API call finishes, whether it succeeded or
 * failed. The response code is ignored.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.untils.UserApi;

/**
 * 关闭进度对话框
 * 
 */
class RegisterProgressDismissCallback implements UserApi.ResponseCallback {

	final RegisterActivity activity;

	final ProgressDialog dialog;

	RegisterProgressDismissCallback(RegisterActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(int code) {
		// The isShowing check avoids dismissing a dialog that is already closed.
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
