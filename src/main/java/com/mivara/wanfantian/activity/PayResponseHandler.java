/*
 * Handles the reply to requesting payment parameters on ConfirmActivity1. Status 0 shows the
 * server message. Otherwise the params string is handed to a PayRunnable on a new thread. An HTTP
 * failure is reported as NO_DATA.
 */
package com.mivara.wanfantian.activity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ToastUtil;

class PayResponseHandler extends TextHttpResponseHandler {

    final ConfirmActivity1 activity;

    PayResponseHandler(ConfirmActivity1 outerThis) {
        activity = outerThis;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        // Unlike onSuccess, this path does not call dismissLoading itself.
        activity.handleResult(LoadState.NO_DATA, arg0);
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String response) {
        activity.dismissLoading();
        try {
            JSONObject data = new JSONObject(response).getJSONObject("response_params");

            int status = data.getInt("status");
            if (status == 0) {
                ToastUtil.showToast(activity, data.getString("message"));
            } else {
                // params is passed to the payment task unchanged.
                String orderInfo = data.getString("params");

                // The payment call blocks, so it runs off the main thread and reports back through
                // the activity's handler.
                Runnable payRunnable = new PayRunnable(this, orderInfo);
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } catch (JSONException e1) {
            // JSON errors are only logged, and no message is shown to the user.
            e1.printStackTrace();
        }

    }
}
