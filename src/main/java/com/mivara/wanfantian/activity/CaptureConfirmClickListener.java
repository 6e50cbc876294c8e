/*
 * Dialog button handler that closes the dialog and submits the scanned text it was built with to
 * MainActivityCapture.submitCode.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class CaptureConfirmClickListener implements DialogInterface.OnClickListener {

    final MainActivityCapture captureActivity;
    final String resultText;

    CaptureConfirmClickListener(MainActivityCapture captureActivity, String result_text) {
        this.captureActivity = captureActivity;
        this.resultText = result_text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // resultText is fixed at construction, so the submitted code is the one passed in when the
        // dialog was built.
        captureActivity.submitCode(resultText);
    }
}
