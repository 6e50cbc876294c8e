package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.text.Editable;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.UserApi;

/**
 * Callback for the phone-number step of password recovery. The phone number is kept only when that
 * step succeeds.
 */
class FindPasswordSuccessCallback implements UserApi.ResponseCallback {

    final FindPasswordActivity passwordActivity;
    /**
     * The live Editable is held and read only when the call succeeds, so later edits before that
     * point are picked up.
     */
    final Editable input;
    final ProgressDialog progressDialog;

    FindPasswordSuccessCallback(FindPasswordActivity passwordActivity, Editable input,
                                ProgressDialog progressDialog) {
        this.passwordActivity = passwordActivity;
        this.input = input;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int message) {
        // Record the number before closing the progress dialog.
        passwordActivity.phoneNumber = input.toString();
        // The isShowing check avoids dismissing a dialog that is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(int code) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        passwordActivity.handleResult(LoadState.ERROR, code);
    }
}
