/*
 * Processes the reply to a collect or uncollect request for an organizer. On status 1 it flips the
 * activity's collectState, broadcasts the change, shows the message and sets the button icon from
 * the new state. Other statuses only show the message.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏和取消收藏回调
 * 
 */
class FavoriteOrganizerResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final OrganizerDetailActivity activity;

	FavoriteOrganizerResponseHandler(OrganizerDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// This is called first, so the loading indicator closes even if the JSON below fails to
		// parse.
		activity.dismissLoading();
		try {
			JSONObject root = new JSONObject(content);
			JSONObject params = root.getJSONObject("response_params");
			// A missing status reads as 0, so it is treated as a failure.
			int status = JsonUtils.optInt(params, "status", 0);
			String message = JsonUtils.optString(params, "message", "");

			if (status == 1) {
				// The state before the reply decides the direction: 1 means the request removed
				// the collection, and anything else means it added one.
				if (activity.collectState == 1) {
					activity.collectState = 0;
					Intent intent = new Intent("com.mivara.wanfantian.collect_removed");
					// Only the removal broadcast carries the id and a type of "organizer". The add
					// broadcast has no extras.
					intent.putExtra("id", activity.organizerId);
					intent.putExtra("type", "organizer");
					activity.sendBroadcast(intent);
				} else {
					activity.collectState = 1;
					Intent intent = new Intent("com.mivara.wanfantian.collect_add");
					activity.sendBroadcast(intent);
				}

				if (!TextUtils.isEmpty(message)) {
					ToastUtil.showToast(activity, message);
				}
				// 设置收藏按钮状态
				if (activity.collectState == 1) {
					activity.collectButton.setImageResource(R.drawable.collect_foc);
				} else {
					activity.collectButton.setImageResource(R.drawable.collect_normal);
				}
			} else {
				if (!TextUtils.isEmpty(message)) {
					ToastUtil.showToast(activity, message);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content,
			Throwable throwable) {
		activity.dismissLoading();
		ToastUtil.showToast(activity, R.string.network_error_text);
	}

}
