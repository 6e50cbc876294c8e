/*
 * Dialog button listener that closes the dialog and then finishes the baby-editing activity.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class BabyInfoCloseDialogListener implements DialogInterface.OnClickListener {
    final EditBabyInfoAct activity;

    BabyInfoCloseDialogListener(EditBabyInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
