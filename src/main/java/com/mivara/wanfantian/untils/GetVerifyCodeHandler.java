/*
 * Handles the reply to a verification-code request. The server's message is toasted on status 1
 * and on any other status alike. The callback then gets onSuccess for status 1 and onFailure
 * otherwise.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.UserApi.ResponseCallback;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class GetVerifyCodeHandler extends TextHttpResponseHandler {
	final Activity activity;
	final ResponseCallback callback;

	GetVerifyCodeHandler(Activity activity, ResponseCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		// A status code of 0 is treated as a network problem and shows the network hint.
		if (statusCode == 0) {
			ToastUtil.showToast(activity, R.string.check_network_text);
		}
		callback.onFailure(statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		try {
			JSONObject response = new JSONObject(content)
					.getJSONObject("response_params");
			if (response.getInt("status") == 1) {
				ToastUtil.showToast(activity, response.getString("message"));
				callback.onSuccess(statusCode);
			} else {
				ToastUtil.showToast(activity, response.getString("message"));
				callback.onFailure(statusCode);
			}
		} catch (JSONException e) {
			// A malformed body is logged and reported as failure without any toast.
			e.printStackTrace();
			callback.onFailure(statusCode);
		}
	}

}
