/*
 * Passes a click on the header's unjoined section to adapter.joinCircle, which handles the login
 * check and the request.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

class JoinCircleClickListener
        implements View.OnClickListener {
    final CircleMessageAdapter adapter;

    JoinCircleClickListener(CircleMessageAdapter _this) {
        adapter = _this;
    }

    @Override
    public void onClick(View v) {
        adapter.joinCircle();
    }
}
