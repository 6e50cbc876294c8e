/*
 * Closes the dialog, then finishes CommentSendActivity. No result is set here, so the screen is
 * simply left.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class ExitDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final CommentSendActivity activity;

    ExitDialogClickListener(CommentSendActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
        activity.finish();
    }
}
