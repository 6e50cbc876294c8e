/*
 * Receives the Sina Weibo authorization result for LoginActivity. onComplete parses the token from
 * the returned bundle into the activity's accessToken. When that session is valid, it shows a
 * progress dialog and calls UserApi.login with the uid and token; LoginWeiboLoginCallback closes
 * the dialog. An invalid session starts no login request. Cancellation and exceptions only dismiss
 * loading, and exceptions are also logged.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LoginType;
import com.mivara.wanfantian.untils.LogUtils;
import com.mivara.wanfantian.untils.UserApi;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class LoginWeiboAuthListener implements WeiboAuthListener {

    final LoginActivity loginActivity;

    LoginWeiboAuthListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onCancel() {
        loginActivity.dismissLoading();
    }

    @Override
    public void onComplete(Bundle values) {
        loginActivity.dismissLoading();
        // Stored on the activity before the validity check, so it is replaced even when the
        // session turns out invalid.
        loginActivity.accessToken = Oauth2AccessToken.parseAccessToken(values);

        if (loginActivity.accessToken.isSessionValid()) {
            final ProgressDialog progressDialog = new ProgressDialog(loginActivity);
            // Outside touches cannot cancel the dialog; only the login callback dismisses it.
            progressDialog.setMessage(loginActivity.getString(R.string.loging_text));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            UserApi.login(loginActivity,
                    loginActivity.accessToken.getUid(),
                    loginActivity.accessToken.getToken(), LoginType.sinaweibo,
                    loginActivity.action, new LoginWeiboLoginCallback(this, progressDialog));
        } else {
            String code = values.getString("code");
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        LogUtils.log(e.getMessage());
        loginActivity.dismissLoading();
    }

}
