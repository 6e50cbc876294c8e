/*
 * Confirm-dialog listener for the confirm screen. Its onConfirm does nothing, so confirming leaves
 * the activity untouched.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.view.ShareDialog;

class ConfirmDialogListener implements
        ShareDialog.CustomDialogListener {
    private final ActivityConfirm activity;

    ConfirmDialogListener(final ActivityConfirm confirm) {
        this.activity = confirm;
    }

    @Override
    public void onViewTap(View v) {
    }
}
