package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.text.Editable;

import com.mivara.wanfantian.untils.UserApi;

/**
 * Callback for sending the verification code on the bind-phone screen. The phone number is kept
 * only when the code was sent, so binding uses the number the code went to.
 */
class SendCodeResponseHandler implements UserApi.ResponseCallback {

    final BindingPhoneActivity activity;
    final Editable input;
    final ProgressDialog progressDialog;
    private final String sentPhone;

    SendCodeResponseHandler(BindingPhoneActivity activity, Editable input,
                            ProgressDialog progressDialog) {
        this.activity = activity;
        this.input = input;
        this.sentPhone = input.toString();
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(int code) {
        activity.phone = sentPhone;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(int code) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
