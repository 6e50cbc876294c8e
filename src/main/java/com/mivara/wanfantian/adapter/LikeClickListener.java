/*
 * Passes a click on a row's like button to adapter.toggleLike with that row's message; toggleLike
 * decides between like and unlike.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.CircleMessage;

class LikeClickListener implements View.OnClickListener {
    final CircleMessageAdapter adapter;
    final CircleMessage message;

    LikeClickListener(CircleMessageAdapter _this, CircleMessage _message) {
        adapter = _this;
        message = _message;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleLike(message);
    }
}
