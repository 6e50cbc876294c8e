/*
 * Processes the reply to a collect or uncollect request for a place. On status 1 it flips
 * isCollected, broadcasts the add or removal, shows the message and sets the button icon from the
 * new state. Other statuses only show the message.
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
 * 收藏请求回调
 * 
 */
class PlaceFavoriteResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final PlaceDetailExActivity activity;

	PlaceFavoriteResponseHandler(PlaceDetailExActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// This runs first, so the loading indicator closes even when the JSON cannot be parsed.
		activity.dismissLoading();
		try {
			JSONObject root = new JSONObject(content);
			JSONObject params = root.getJSONObject("response_params");
			int status = JsonUtils.optInt(params, "status", 0);
			String message = JsonUtils.optString(params, "message", "");

			if (status == 1) {
				// The state before the reply picks the direction: 0 means the request added the
				// place, and anything else means it removed it.
				if (activity.isCollected == 0) {
					activity.isCollected = 1;
					Intent intent = new Intent("com.mivara.wanfantian.collect_add");
					activity.sendBroadcast(intent);
				} else {
					Intent intent = new Intent("com.mivara.wanfantian.collect_removed");
					// Only the removal broadcast carries the place id and a type of "shop". The
					// add broadcast has no extras.
					intent.putExtra("id", activity.placeId);
					intent.putExtra("type", "shop");
					activity.sendBroadcast(intent);
					activity.isCollected = 0;
				}

				if (!TextUtils.isEmpty(message)) {
					ToastUtil.showToast(activity, message);
				}
				// 设置收藏按钮状态
				if (activity.isCollected == 1) {
					activity.btnCollect.setImageResource(R.drawable.collect_foc);
				} else {
					activity.btnCollect.setImageResource(R.drawable.collect_normal);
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
