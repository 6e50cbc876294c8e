/*
 * Receives the result of QQ authorization for LoginActivity. On completion it closes the loading
 * indicator and shows a progress dialog that outside touches cannot cancel. It then passes the
 * openid and access_token from the returned JSON to UserApi.login with the activity's action.
 * LoginQqLoginCallback closes that dialog when the login call ends. Errors and cancellation only
 * dismiss loading, and errors also log their detail.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;

import com.mivara.wanfantian.bean.LoginType;
import com.mivara.wanfantian.untils.LogUtils;
import com.mivara.wanfantian.untils.UserApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class LoginQqUiListener implements IUiListener {

    final LoginActivity loginActivity;

    LoginQqUiListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onError(UiError arg0) {
        // Wrapped so that a failure while dismissing or logging does not escape the SDK callback.
        try {
            loginActivity.dismissLoading();
            LogUtils.log(arg0.errorDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onComplete(Object arg0) {
        loginActivity.dismissLoading();
        final ProgressDialog progressDialog = new ProgressDialog(loginActivity);
        progressDialog.setMessage("正在登录...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        try {
            // The result's string form is parsed as JSON; a missing openid or access_token throws,
            // and the catch closes the dialog without sending any login request.
            JSONObject object = new JSONObject(arg0.toString());
            UserApi.login(loginActivity,
                    object.getString("openid"), object.getString("access_token"),
                    LoginType.qq, loginActivity.action, new LoginQqLoginCallback(this, progressDialog));
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCancel() {
        loginActivity.dismissLoading();
    }

}
