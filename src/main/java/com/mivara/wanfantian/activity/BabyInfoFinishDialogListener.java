/*
 * Dialog button listener that dismisses the dialog and finishes the baby-editing activity, the
 * same steps as BabyInfoCloseDialogListener.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class BabyInfoFinishDialogListener implements DialogInterface.OnClickListener {
    final EditBabyInfoAct activity;

    BabyInfoFinishDialogListener(EditBabyInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
