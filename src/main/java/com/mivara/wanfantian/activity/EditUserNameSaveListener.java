/*
 * Click listener that hands saving the name to EditUserName.submitUserName on each tap.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class EditUserNameSaveListener implements View.OnClickListener {

    final EditUserName userNameActivity;

    EditUserNameSaveListener(EditUserName userNameActivity) {
        this.userNameActivity = userNameActivity;
    }

    @Override
    public void onClick(View v) {
        userNameActivity.submitUserName();
    }
}
