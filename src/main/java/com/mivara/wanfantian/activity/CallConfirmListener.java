/*
 * Places the confirmed call and then records a statistics event.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

class CallConfirmListener implements DialogInterface.OnClickListener {

    private final CallPhoneClick listener;

    CallConfirmListener(final CallPhoneClick listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String uri = "tel:" + listener.phone;
        // ACTION_CALL dials straight away without opening the dialer first. On Android this needs
        // the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse(uri));
        listener.activity.startActivity(intent);
        StatService.onEvent(listener.activity, "11", "pass", 1);
    }

}
