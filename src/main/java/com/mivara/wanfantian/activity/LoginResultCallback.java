/*
 * Callback for a UserApi login started from the login activity. Success stores IsLocalLogin as
 * true in ParamTable and closes the progress dialog; failure only closes the dialog. The int
 * argument is not used.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.UserApi;

class LoginResultCallback implements UserApi.ResponseCallback {
    final DeyiLoginActivity activity;
    final ProgressDialog dialog;

    LoginResultCallback(DeyiLoginActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(int i) {
        // The flag is written before the dialog is dismissed, so it is already stored when the
        // dialog closes.
        ParamTable.putBoolean(activity, ParamTable.ParamKey.IsLocalLogin, true);
        dialog.dismiss();
    }

    @Override
    public void onFailure(int i) {
        dialog.dismiss();
    }
}
