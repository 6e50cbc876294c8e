/*
 * Positive button of the call dialog on the unsubscribe screen: closes the dialog and calls the
 * screen's phone number straight away.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallPhoneListener implements DialogInterface.OnClickListener
{
    final Unsubscribe activity;

    CallPhoneListener(Unsubscribe activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.phoneNumber)));
    }
}
