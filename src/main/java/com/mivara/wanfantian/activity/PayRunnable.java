/*
 * Runs the Alipay PayTask with the server-provided order string on a worker thread. It posts the
 * result string to ConfirmActivity1's handler as message code 1.
 */
package com.mivara.wanfantian.activity;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayRunnable implements Runnable {

    final PayResponseHandler handler;
    final String params;

    PayRunnable(PayResponseHandler outerThis, String info) {
        handler = outerThis;
        params = info;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(handler.activity);
        String result = alipay.pay(params);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        // Sending through the handler moves result handling onto that handler's thread.
        handler.activity.handler.sendMessage(msg);
    }
}
