package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.UserApi;

/**
 * Callback for binding the phone number. On success the bound number is stored, so the profile
 * shows it, and the screen closes; either way the progress dialog is closed.
 */
class BindPhoneResponseHandler implements UserApi.ResponseCallback {

    final BindingPhoneActivity activity;
    final ProgressDialog progressDialog;

    BindPhoneResponseHandler(BindingPhoneActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int code) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ParamTable.putString(activity, ParamTable.ParamKey.uphone, activity.phone);
        activity.finish();
    }

    @Override
    public void onFailure(int code) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
