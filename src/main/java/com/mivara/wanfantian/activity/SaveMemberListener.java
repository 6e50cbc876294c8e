package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.event.JoinCircleSuccessEvent;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to joining the shown circle. Only status 0 (or a missing status) is a
 * failure. On success the server's message is shown, other screens are told through
 * JoinCircleSuccessEvent, and the detail is reloaded so the header shows the joined state.
 */
class SaveMemberListener extends TextHttpResponseHandler {
	final CircleDetailActivity activity;

	SaveMemberListener(CircleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		activity.dismissLoading();
		try {
			JSONObject response = JsonUtils.optJSONObject(new JSONObject(responseString),
					"response_params", null);
			if (JsonUtils.optInt(response, "status", 0) == 0) {
				ToastUtil.showToast(activity, "加入失败，请稍后再试");
			} else {
				ToastUtil.showToast(activity, JsonUtils.optString(response, "message", "加入成功"));
				EventBus.getDefault().post(new JoinCircleSuccessEvent(activity.circleInfo.cid));
				activity.refreshView.refresh();
			}
		} catch (JSONException e) {
			ToastUtil.showToast(activity, "加入失败，请稍后再试");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		activity.dismissLoading();
		ToastUtil.showToast(activity, "加入失败，请稍后再试");
	}
}
