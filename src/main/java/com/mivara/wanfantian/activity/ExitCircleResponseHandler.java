package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.event.QuitCircieEvent;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to leaving the shown circle. On status 1 the server's message is shown, other
 * screens are told through QuitCircieEvent, and the detail is reloaded so the header shows the
 * circle as not joined. Anything else shows the failure toast.
 */
class ExitCircleResponseHandler extends TextHttpResponseHandler {
	final CircleDetailActivity activity;

	ExitCircleResponseHandler(CircleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		activity.dismissLoading();
		try {
			JSONObject response = JsonUtils.optJSONObject(new JSONObject(responseString),
					"response_params", null);
			if (JsonUtils.optInt(response, "status", 0) == 1) {
				ToastUtil.showToast(activity, JsonUtils.optString(response, "message", "已退出圈子"));
				EventBus.getDefault().post(new QuitCircieEvent(activity.circleInfo.cid));
				activity.refreshView.refresh();
			} else {
				ToastUtil.showToast(activity, "退出失败，请稍后再试");
			}
		} catch (JSONException e) {
			ToastUtil.showToast(activity, "退出失败，请稍后再试");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		activity.dismissLoading();
		ToastUtil.showToast(activity, "退出失败，请稍后再试");
	}
}
