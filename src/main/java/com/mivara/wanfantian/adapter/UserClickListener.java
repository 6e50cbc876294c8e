/*
 * Opens the user profile screen for the author of a message when the row's avatar is tapped,
 * passing the message's uid to ActivityNavigator.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.untils.ActivityNavigator;

class UserClickListener implements View.OnClickListener {
    final CircleMessageAdapter adapter;
    final CircleMessage message;

    UserClickListener(CircleMessageAdapter _this, CircleMessage _message) {
        adapter = _this;
        message = _message;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.startUserInfo(adapter.context, message.uid);
    }
}
