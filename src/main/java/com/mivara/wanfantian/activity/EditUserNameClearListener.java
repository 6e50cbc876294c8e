/*
 * Click listener that empties EditUserName's name field by setting its text to an empty string;
 * nothing is sent or saved.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class EditUserNameClearListener implements View.OnClickListener {

    final EditUserName userNameActivity;

    EditUserNameClearListener(EditUserName userNameActivity) {
        this.userNameActivity = userNameActivity;
    }

    @Override
    public void onClick(View v) {
        userNameActivity.nameEdit.setText("");
    }
}
