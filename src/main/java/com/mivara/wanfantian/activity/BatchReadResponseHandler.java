/*
 * Handles the reply to batch mark-as-read; both paths first dismiss the loading indicator. On
 * success with response_params.status 1, the unread marks for the listener's items are cleared,
 * the cancel button's click is replayed and message_read is broadcast. Any non-empty server
 * message is shown as a toast whatever the status.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BatchReadResponseHandler extends TextHttpResponseHandler {

    private final MarkReadConfirmListener listener;

    BatchReadResponseHandler(final MarkReadConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        listener.activity.dismissLoading();
        // 解析数据
        try {
            JSONObject object = new JSONObject(s);
            JSONObject params = object
                    .getJSONObject("response_params");
            int status = JsonUtils.optInt(params,
                    "status", 0);
            String message = JsonUtils.optString(
                    params, "message", "");

            if (status == 1) {
                //移除该条消息加红点
                listener.activity.adapter.clearUnreadByIds(listener.items);
                // Here the cancel click runs before the broadcast, which is the reverse of the
                // delete handler's order.
                listener.activity.onClick(listener.activity.cancelButton);
                Intent intent = new Intent(
                        "com.mivara.wanfantian.message_read");
                listener.activity.sendBroadcast(intent);
            }
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showToast(listener.activity,
                        message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
        listener.activity.dismissLoading();
        try {
            // Failures read a top-level error_msg. A body that is not JSON only prints the
            // exception and shows no toast.
            JSONObject object = new JSONObject(s == null ? "" : s);
            String errorMsg = JsonUtils.optString(object,
                    "error_msg", "");
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showToast(listener.activity,
                        errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
