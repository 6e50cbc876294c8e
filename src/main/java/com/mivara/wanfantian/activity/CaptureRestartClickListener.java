/*
 * Dialog button handler that dismisses the dialog and tells the capture activity's captureHandler
 * to restart the camera preview and decoding.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class CaptureRestartClickListener implements DialogInterface.OnClickListener {

    final MainActivityCapture captureActivity;

    CaptureRestartClickListener(MainActivityCapture captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        captureActivity.captureHandler.restartPreviewAndDecode();
    }
}
