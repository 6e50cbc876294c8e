/*
 * Dialog button handler that dismisses the dialog and then finishes EditSignActivity, leaving the
 * screen without calling submitSign.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class EditSignCloseListener implements DialogInterface.OnClickListener {

    final EditSignActivity signActivity;

    EditSignCloseListener(EditSignActivity signActivity) {
        this.signActivity = signActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        signActivity.finish();
    }
}
