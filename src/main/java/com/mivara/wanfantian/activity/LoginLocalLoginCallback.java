/*
 * UserApi login callback for LoginActivity that closes the progress dialog on both outcomes. On
 * success only, it also stores true under IsLocalLogin in ParamTable.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.UserApi;

class LoginLocalLoginCallback implements UserApi.ResponseCallback {

    final LoginActivity loginActivity;
    final ProgressDialog progressDialog;

    LoginLocalLoginCallback(LoginActivity loginActivity, ProgressDialog progressDialog) {
        this.loginActivity = loginActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int message) {
        // Written before the dialog closes; a failed login leaves the flag as it was.
        ParamTable.putBoolean(loginActivity,
                ParamTable.ParamKey.IsLocalLogin, true);
        progressDialog.dismiss();
    }

    @Override
    public void onFailure(int code) {
        progressDialog.dismiss();
    }
}
