/*
 * UserApi callback used after QQ authorization that closes the progress dialog created by
 * LoginQqUiListener, whether the login succeeds or fails.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.untils.UserApi;

class LoginQqLoginCallback implements UserApi.ResponseCallback {

    final LoginQqUiListener qqUiListener;
    final ProgressDialog progressDialog;

    LoginQqLoginCallback(LoginQqUiListener qqUiListener, ProgressDialog progressDialog) {
        this.qqUiListener = qqUiListener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int message) {
        progressDialog.dismiss();
    }

    @Override
    public void onFailure(int code) {
        progressDialog.dismiss();
    }
}
