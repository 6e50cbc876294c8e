/*
 * Handles the reply to the phone and password login sent with type deyi. On status 1 it marks the
 * user as logged in and not local, and clears the last uploaded push ids. It then stores the
 * profile through UserApi.saveUserInfo, broadcasts the optional action, reports success, sets
 * result 100 and finishes the activity. Any other status toasts the server message and reports
 * failure.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.UserApi.ResponseCallback;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalLoginDeyiHandler extends TextHttpResponseHandler {
	final Activity activity;
	final ResponseCallback callback;
	final String action;

	LocalLoginDeyiHandler(Activity activity, ResponseCallback callback, String action) {
		this.activity = activity;
		this.callback = callback;
		this.action = action;
	}

	/* (non-Javadoc)
	 * @see com.loopj.android.http.TextHttpResponseHandler#onFailure(int, org.apache.http.Header[], java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		// Both 0 and 500 show the network hint here, whereas most other handlers check only 0.
		if (statusCode == 0 || statusCode == 500) {
			ToastUtil.showToast(activity, R.string.check_network_text);
		}
		callback.onFailure(statusCode);
	}

	/* (non-Javadoc)
	 * @see com.loopj.android.http.TextHttpResponseHandler#onSuccess(int, org.apache.http.Header[], java.lang.String)
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		/* 保存用户信息，进入*/
		try {
			JSONObject jsonObject = new JSONObject(content).getJSONObject("response_params");
			if (jsonObject.getInt("status") == 1) {
				// . login state
				ParamTable.putBoolean(activity, ParamTable.ParamKey.islogin, true);
				// Unlike LocalLoginHandler, this path explicitly clears IsLocalLogin.
				ParamTable.putBoolean(activity, ParamTable.ParamKey.IsLocalLogin, false);
				// remove last upload
				ParamTable.removeValues(activity, new ParamTable.ParamKey[]{ParamTable.ParamKey.LastUploadCid,
						ParamTable.ParamKey.LastUploadAlias});
				// save user info
				UserApi.saveUserInfo(jsonObject, activity);
				// broadcast
				if (action != null) {
					// The action string is used as an intent action; a null action skips the
					// broadcast.
					Intent intent = new Intent(action);
					activity.sendBroadcast(intent);
				}
				// execute callback
				callback.onSuccess(statusCode);
				// result
				activity.setResult(100);
				// The activity that started this one for a result receives code 100 once finish
				// completes.
				activity.finish();
			} else {
				ToastUtil.showToast(activity, jsonObject.getString("message"));
				callback.onFailure(statusCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFailure(statusCode);
		}
	}

}
