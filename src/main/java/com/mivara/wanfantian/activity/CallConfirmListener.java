/*
 * Places the confirmed call and then records a statistics event.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mobstat.StatService;

class CallConfirmListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String phone;

    CallConfirmListener(final CallPhoneClick listener) {
        this.activity = listener.activity;
        this.phone = listener.phone;
    }

    CallConfirmListener(final SettingActivity activity) {
        this.activity = activity;
        this.phone = activity.phoneNumber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String uri = "tel:" + phone;
        // ACTION_CALL dials straight away without opening the dialer first. On Android this needs
        // the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse(uri));
        activity.startActivity(intent);
        StatService.onEvent(activity, "11", "pass", 1);
    }

}
