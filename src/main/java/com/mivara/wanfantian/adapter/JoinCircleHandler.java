/*
 * Handles the server reply to a join-circle request. On success it marks the adapter's circle as
 * joined, so the header redraws in its joined state, and posts a JoinCircleSuccessEvent.
 */
package com.mivara.wanfantian.adapter;

import com.mivara.wanfantian.event.JoinCircleSuccessEvent;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class JoinCircleHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final CircleMessageAdapter adapter;

    JoinCircleHandler(CircleMessageAdapter _this) {
        adapter = _this;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject json = JsonUtils.optJSONObject(root,
                    "response_params", (JSONObject) null);
            // A status of 0, or the default when the key is absent, counts as failure; any other
            // status counts as success.
            if (JsonUtils.optInt(json, "status", 0) == 0) {
                ToastUtil.showToast(adapter.context, "加入失败，请稍后再试");
            } else {
                ToastUtil.showToast(adapter.context,
                        JsonUtils.optString(json, "message", "加入成功"));
                // Set locally rather than reloaded. notifyDataSetChanged rebinds the header, and
                // the event carries the joined circle's cid on the EventBus.
                adapter.circleInfo.isJoin = 1;
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(
                        new JoinCircleSuccessEvent(adapter.circleInfo.cid));
            }
        } catch (JSONException e) {
            ToastUtil.showToast(adapter.context, "加入失败，请稍后再试");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String response, Throwable t) {
        // Every HTTP failure shows the same generic message; the body is not read.
        ToastUtil.showToast(adapter.context, "加入失败，请稍后再试");
    }

}
