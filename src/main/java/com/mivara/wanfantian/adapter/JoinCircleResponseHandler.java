/*
 * Handles the server's reply to a join request sent by CircleJoinAdapter.joinCircle. A status in
 * response_params other than 0 marks the item joined, refreshes the list and posts
 * JoinCircleSuccessEvent with the circle id. A 0 or missing status, a parse error or an HTTP
 * failure only shows the failure toast.
 */
package com.mivara.wanfantian.adapter;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.event.JoinCircleSuccessEvent;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class JoinCircleResponseHandler extends TextHttpResponseHandler {
	final CircleJoinAdapter adapter;
	final CircleInfo item;

	JoinCircleResponseHandler(CircleJoinAdapter adapter,
                              CircleInfo item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
		try {
			JSONObject response = JsonUtils
					.optJSONObject(new JSONObject(responseString),
							"response_params", null);
			if (JsonUtils.optInt(response, "status", 0) == 0) {
				ToastUtil.showToast(this.adapter.context, "加入失败，请稍后再试");
			} else {
				ToastUtil.showToast(this.adapter.context,
						JsonUtils.optString(response, "message", "加入成功"));
				this.item.isJoin = 1;
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(new JoinCircleSuccessEvent(item.cid));
			}
		} catch (JSONException e) {
			ToastUtil.showToast(this.adapter.context, "加入失败，请稍后再试");
		}
		// Reset after every outcome so the adapter accepts the next join tap; onFailure does the
		// same.
		adapter.requesting = true;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
		ToastUtil.showToast(this.adapter.context, "加入失败，请稍后再试");
		adapter.requesting = true;
	}

}
