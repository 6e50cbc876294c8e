/*
 * Receives the messages posted by CaptureDecodeRunnable and closes the scan dialog. It then passes
 * a Result (code 300) to handleResult or toasts the message string (code 303).
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.wanfantian.untils.ToastUtil;
import com.google.zxing.Result;

class CaptureResultHandler extends Handler {

    final MainActivityCapture captureActivity;

    CaptureResultHandler(MainActivityCapture captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dismissed for every message, including any code that neither case handles.
        captureActivity.scanDialog.dismiss();
        switch (msg.what) {
            case 300:// 二维码扫描成功后的处理
                captureActivity.handleResult((Result) msg.obj);
                break;

            case 303:// 解析二维码父线程的提示信息
                ToastUtil.showToast(captureActivity, (String) msg.obj);
                break;
        }
    }
}
