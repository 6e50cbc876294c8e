/*
 * Click listener that finishes EditUserName, closing the screen without calling submitUserName.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class EditUserNameBackListener implements View.OnClickListener {

    final EditUserName userNameActivity;

    EditUserNameBackListener(EditUserName userNameActivity) {
        this.userNameActivity = userNameActivity;
    }

    @Override
    public void onClick(View v) {
        userNameActivity.finish();
    }
}
