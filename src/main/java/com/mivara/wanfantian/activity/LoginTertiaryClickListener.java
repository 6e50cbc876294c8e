/*
 * Click listener that starts Weixin login through loginActivity.loginWeixin, printing any
 * exception instead of propagating it.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class LoginTertiaryClickListener implements View.OnClickListener {

    final LoginActivity loginActivity;

    LoginTertiaryClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            loginActivity.loginWeixin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
