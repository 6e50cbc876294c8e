/*
 * Handles the reply to marking a single message as read. It dismisses the loading indicator,
 * parses response_params, and on status 1 clears that message's unread mark in the adapter and
 * broadcasts message_read.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.Message2;
import com.mivara.wanfantian.untils.JsonUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MarkReadCallback extends TextHttpResponseHandler {
    private final MessageListAct activity;
    private final Message2 message;

    MarkReadCallback(final MessageListAct activity,final Message2 message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        activity.dismissLoading();
        // 解析数据
        try {
            // A body that is not JSON, or that lacks response_params, is caught here and leaves
            // the unread mark as it was.
            JSONObject object = new JSONObject(s);
            JSONObject params = object
                    .getJSONObject("response_params");
            int status = JsonUtils.optInt(params,
                    "status", 0);
            JsonUtils.optString(
                    params, "message", "");

            // The isFinishing check stops a reply that arrives after the activity has started
            // closing from touching the adapter or sending the broadcast.
            if (status == 1 && !activity.isFinishing()) {
                //移除该条消息加红点
                activity.adapter.clearUnread(this.message);
                Intent intent = new Intent(
                        "com.mivara.wanfantian.message_read");
                activity.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

    }

}
