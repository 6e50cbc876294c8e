/*
 * Handles the two upgrade dialog buttons for one UpgradeResponseHandler, using its dialog and
 * context.
 */
package com.mivara.wanfantian.server;

import android.view.View;

import com.mivara.wanfantian.view.UpgradeDialog;

class UpgradeDialogListener implements UpgradeDialog.DialogActionListener {

    final UpgradeResponseHandler handler;

    final boolean forceExit;

    UpgradeDialogListener(UpgradeResponseHandler handler, boolean forceExit) {
        this.handler = handler;
        this.forceExit = forceExit;
    }

    @Override
    public void onConfirm(View view) {
        handler.dialog.dismiss();
        AppUpgradeServer.startDownload(handler.context);
    }

    @Override
    public void onCancel(View view) {
        // For a forced update, cancel ends the whole process with System.exit(0) instead of only
        // closing the dialog.
        if (forceExit) {
            System.exit(0);
        } else {
            handler.dialog.dismiss();
        }
    }
}
