/*
 * Processes the server's reply to a delete request. It reopens the adapter's delete gate and
 * reports the outcome with a toast. On success it announces the deleted message's id on the
 * EventBus.
 */
package com.mivara.wanfantian.adapter;

import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.event.DelCircleMsgSuccessEvent;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteMessageHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final DeleteDialogListener listener;
    final CircleMessage message;

    DeleteMessageHandler(DeleteDialogListener _listener, CircleMessage _message) {
        listener = _listener;
        message = _message;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String response) {
        try {
            // Reset before parsing, so a malformed reply still allows later deletes.
            listener.adapter.deleting = true;
            JSONObject root = new JSONObject(response);
            // getJSONObject throws when response_params is missing, which leads to the catch and
            // its generic failure toast.
            JSONObject response_params = root
                    .getJSONObject("response_params");

            int success = JsonUtils.optInt(response_params, "status",
                    0);
            // Status 1 means the post was deleted. This handler does not remove the row itself; it
            // posts DelCircleMsgSuccessEvent with the mid. The server's message, or a default
            // text, is toasted in either case.
            if (success == 1) {
                ToastUtil.showToast(listener.adapter.context,
                        JsonUtils.optString(response_params, "message",
                                "删除成功！"));
                EventBus.getDefault()
                        .post(new DelCircleMsgSuccessEvent(message.mid));
            } else {
                ToastUtil.showToast(listener.adapter.context,
                        JsonUtils.optString(response_params, "message",
                                "删除失败！"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(listener.adapter.context, "删除失败！");
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String response, Throwable t) {
        listener.adapter.deleting = true;
        // With no body, a generic failure text is shown. Otherwise the body's error_msg is shown,
        // and a body that cannot be parsed shows no toast.
        if (response == null) {
            ToastUtil.showToast(listener.adapter.context, "删除失败！");
            return;
        }
        try {
            JSONObject errorJSONObject = new JSONObject(response);
            String error = JsonUtils.optString(errorJSONObject,
                    "error_msg", "删除失败！");
            ToastUtil.showToast(listener.adapter.context, error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
