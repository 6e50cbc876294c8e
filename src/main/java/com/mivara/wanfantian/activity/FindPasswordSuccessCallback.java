/*
 * UserApi callback for FindPasswordActivity. On success it stores the number captured at
 * construction as the activity's phoneNumber and closes the progress dialog. On failure it closes
 * the dialog and reports the code through handleResult with LoadState.ERROR.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.text.Editable;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.UserApi;

class FindPasswordSuccessCallback implements UserApi.ResponseCallback {

    final FindPasswordActivity passwordActivity;
    /**
     * The Editable passed in. Its text is copied when the callback is created, so later edits
     * are not picked up.
     */
    final Editable input;
    private final String number;
    final ProgressDialog progressDialog;

    FindPasswordSuccessCallback(FindPasswordActivity passwordActivity, Editable input,
                                ProgressDialog progressDialog) {
        this.passwordActivity = passwordActivity;
        this.input = input;
        this.number = input.toString();
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int message) {
        // Set only on success, so a failed request leaves the activity's earlier phoneNumber in
        // place.
        passwordActivity.phoneNumber = number;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(int code) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Unlike onSuccess, phoneNumber is not touched here.
        passwordActivity.handleResult(LoadState.ERROR, code);
    }
}
