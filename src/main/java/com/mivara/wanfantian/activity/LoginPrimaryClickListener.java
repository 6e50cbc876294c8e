/*
 * Click listener that starts QQ login through loginActivity.loginQq; any exception it throws is
 * printed rather than propagated from the click.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class LoginPrimaryClickListener implements View.OnClickListener {

    final LoginActivity loginActivity;

    LoginPrimaryClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View arg0) {
        try {
            loginActivity.loginQq();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
