/*
 * Click listener that starts Sina Weibo login through loginActivity.loginSinaWeibo, printing any
 * exception instead of propagating it.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class LoginSecondaryClickListener implements View.OnClickListener {

    final LoginActivity loginActivity;

    LoginSecondaryClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            loginActivity.loginSinaWeibo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
