/*
 * Handles the server reply to a phone-binding request. Status 1 shows the message and reports
 * success. Status 2 reports failure and then opens a prompt whose confirm button resends the same
 * request with the "unbind" action. Any other status shows the message and reports failure. The
 * phone, password and code are kept so UnbindClickListener and CancelBindClickListener can act on
 * the prompt later.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.app.AlertDialog;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.UserApi.ResponseCallback;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class BindPhoneHandler extends TextHttpResponseHandler {
	final Activity activity;
	final ResponseCallback callback;
	final String phone;
	final String password;
	final String verifyCode;
	
	/**
	 * @param activity
	 * @param callback
	 * @param phone
	 * @param password
	 * @param verifyCode
	 */
	BindPhoneHandler(Activity activity, ResponseCallback callback,
			String phone, String password, String verifyCode) {
		this.activity = activity;
		this.callback = callback;
		this.phone = phone;
		this.password = password;
		this.verifyCode = verifyCode;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		// A status code of 0 is treated as a network problem and gets the network hint; the
		// callback hears of the failure in every case.
		if (statusCode == 0) {
			ToastUtil.showToast(activity, R.string.check_network_text);
		}
		callback.onFailure(statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		try {
			JSONObject response = new JSONObject(content).getJSONObject("response_params");
			// success
			if (response.getInt("status") == 1) {
				ToastUtil.showToast(activity, response.getString("message"));
				callback.onSuccess(statusCode);
			} else if (response.getInt("status") == 2) {
				// ask whether to unbind
				callback.onFailure(statusCode);
				// The callback has already received onFailure at this point. Confirming starts a
				// new request with its own outcome, while cancelling reports failure a second
				// time.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new UnbindClickListener(BindPhoneHandler.this));
				builder.setNegativeButton("取消", new CancelBindClickListener(BindPhoneHandler.this, statusCode));
				builder.setMessage(response.getString("message"));
				builder.create().show();
			} else {
				ToastUtil.showToast(activity, response.getString("message"));
				callback.onFailure(statusCode);
			}
		} catch (JSONException e) {
			// A body without response_params, status or message lands here and is reported as
			// failure with no toast.
			callback.onFailure(statusCode);
		}
	}
}
