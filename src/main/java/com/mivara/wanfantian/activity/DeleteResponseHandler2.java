/*
 * Handles the server reply to a batch delete; both paths first dismiss the loading indicator. On
 * success, when response_params.status is 1, the deleted items leave the adapter, an emptied list
 * switches to NO_DATA, a message_read broadcast is sent and the cancel button's click is replayed
 * through the activity. Any non-empty server message is shown as a toast whatever the status.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteResponseHandler2 extends TextHttpResponseHandler {
    private final DeleteConfirmListener listener;

    DeleteResponseHandler2(final DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        listener.activity.dismissLoading();
        // 解析数据
        try {
            JSONObject object = new JSONObject(s);
            // getJSONObject throws when response_params is missing, so in that case nothing is
            // removed and no toast appears.
            JSONObject params = object
                    .getJSONObject("response_params");
            int status = JsonUtils.optInt(params,
                    "status", 0);
            String message = JsonUtils.optString(
                    params, "message", "");
            if (status == 1) {
                listener.activity.adapter.removeItems(listener.items);
                // NO_DATA is reported with a fixed code of 200, since no new request produced this
                // state.
                if (listener.activity.adapter.getCount() == 0) {
                    listener.activity.handleResult(LoadState.NO_DATA, 200);
                }
                Intent intent = new Intent(
                        "com.mivara.wanfantian.message_read");
                listener.activity.sendBroadcast(intent);
                listener.activity.onClick(listener.activity.cancelButton);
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
            // Failure bodies are read for a top-level error_msg, not the nested response_params
            // used on success. A body that cannot be parsed only prints the exception.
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
