/*
 * Forwards a click on a row's share button to the adapter's OnMessageClickListener with that row's
 * message, and does nothing when no listener has been set.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.CircleMessage;

class CommentClickListener
        implements View.OnClickListener {
    final CircleMessageAdapter adapter;
    final CircleMessage message;

    CommentClickListener(CircleMessageAdapter _this, CircleMessage _message) {
        adapter = _this;
        message = _message;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemListener != null) {
            adapter.itemListener.onMessageClick(message);
        }

    }
}
