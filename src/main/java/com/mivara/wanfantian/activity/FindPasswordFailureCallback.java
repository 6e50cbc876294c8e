/*
 * UserApi callback for FindPasswordActivity that closes the given progress dialog when the call
 * ends, dismissing it only while it is showing. On failure it also passes the code to handleResult
 * with LoadState.ERROR.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.UserApi;

class FindPasswordFailureCallback implements UserApi.ResponseCallback {

    final FindPasswordActivity  passwordActivity;
    final ProgressDialog progressDialog;

    FindPasswordFailureCallback(FindPasswordActivity passwordActivity, ProgressDialog progressDialog) {
        this.passwordActivity = passwordActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int message) {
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
