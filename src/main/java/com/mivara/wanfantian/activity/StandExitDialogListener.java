/*
 * Closes the dialog, then finishes CommentStandActivity. No result is set here, so the screen is
 * simply left.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class StandExitDialogListener implements android.content.DialogInterface.OnClickListener {

    final CommentStandActivity activity;

    StandExitDialogListener(CommentStandActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
        activity.finish();
    }
}
