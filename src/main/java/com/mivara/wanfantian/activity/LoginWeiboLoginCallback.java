/*
 * UserApi callback for Weibo login that closes the progress dialog created by
 * LoginWeiboAuthListener on both success and failure, ignoring the message and code values.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.untils.UserApi;

class LoginWeiboLoginCallback implements UserApi.ResponseCallback {

    final LoginWeiboAuthListener weiboAuthListener;
    final ProgressDialog progressDialog;

    LoginWeiboLoginCallback(LoginWeiboAuthListener weiboAuthListener, ProgressDialog progressDialog) {
        this.weiboAuthListener = weiboAuthListener;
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
