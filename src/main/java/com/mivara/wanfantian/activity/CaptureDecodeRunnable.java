/*
 * Decodes a QR code from the image at the capture activity's picturePath and reports the outcome
 * to the activity's handler as a message. Code 300 carries the zxing Result, and code 303 carries
 * an error string; CaptureResultHandler consumes both codes.
 */
package com.mivara.wanfantian.activity;

import android.os.Message;

import com.google.zxing.Result;

class CaptureDecodeRunnable implements Runnable {

    final MainActivityCapture captureActivity;

    CaptureDecodeRunnable(MainActivityCapture captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public void run() {
        // 解析二维码
        Result result = captureActivity.decodeQrFromFile(captureActivity.picturePath);
        // A null result means no code was found in the file, which is reported as code 303 instead
        // of 300.
        if (null != result) {
            Message msg = captureActivity.handler.obtainMessage();
            msg.what = 300;
            msg.obj = result;
            captureActivity.handler.sendMessage(msg);
        } else {
            Message msg = captureActivity.handler.obtainMessage();
            msg.what = 303;
            msg.obj = "扫码失败！";
            captureActivity.handler.sendMessage(msg);
        }
    }
}
