/*
 * Applies the result of a like or unlike request to the local message, refreshes the list, and
 * shows any message the server sent back.
 */
package com.mivara.wanfantian.adapter;

import android.text.TextUtils;

import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LikeResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final CircleMessageAdapter adapter;
    final CircleMessage message;

    LikeResponseHandler(CircleMessageAdapter _this, CircleMessage _message) {
        adapter = _this;
        message = _message;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String response) {
        try {
            // Re-enabled before parsing, so a reply that fails to parse still lets later like taps
            // through.
            adapter.likeEnabled = true;
            JSONObject root = new JSONObject(response);
            JSONObject response_params = root
                    .getJSONObject("response_params");

            String messsage = JsonUtils.optString(response_params, "message", "");
            int status = JsonUtils.optInt(response_params, "status", 0);
            // On status 1 the liked flag is flipped and likeNum moves by one. For example, liked 0
            // with 5 likes becomes liked 1 with 6, and the rebind shows the new icon and count.
            if (status == 1) {
                if (message.liked == 0) {
                    message.liked = 1;
                    ++message.likeNum;
                } else {
                    message.liked = 0;
                    --message.likeNum;
                }
                adapter.notifyDataSetChanged();
            }

            // A non-empty server message is toasted whether or not the status was 1.
            if (!TextUtils.isEmpty(messsage)) {

                ToastUtil.showToast(adapter.context, messsage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String response, Throwable throwable) {
        try {
            adapter.likeEnabled = true;
            // A null body is parsed as an empty object, so the default failure text "操作失败！" is
            // shown.
            JSONObject errorJSONObject = new JSONObject(response == null ? "{}" : response);
            String error = JsonUtils.optString(errorJSONObject,
                    "error_msg", "操作失败！");
            ToastUtil.showToast(adapter.context, error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
