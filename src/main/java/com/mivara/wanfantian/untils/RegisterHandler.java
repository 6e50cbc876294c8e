/*
 * Handles the reply to a registration. Status 1 toasts a fixed success text, clears the last
 * uploaded push ids and marks the user as logged in through a local login. It then saves the
 * profile, broadcasts the tab action when asked, reports success, sets result 100 and finishes.
 * Any other status toasts the server message and reports failure.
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

final class RegisterHandler extends TextHttpResponseHandler {
	final Activity activity;
	final ResponseCallback callback;
	final boolean toMainTab;

	RegisterHandler(Activity activity, ResponseCallback callback, boolean toMainTab) {
		this.activity = activity;
		this.callback = callback;
		this.toMainTab = toMainTab;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		// A status code of 0 shows the network hint; every failure still reaches the callback.
		if (statusCode == 0) {
			ToastUtil.showToast(activity, R.string.check_network_text);
		}
		callback.onFailure(statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		/* 保存用户信息，进入登录*/
		try {
			JSONObject response = new JSONObject(content).getJSONObject("response_params");
			if (response.getInt("status") == 1) {
				// This parses the same body again and yields the same object as response.
				JSONObject jsonObject = new JSONObject(content).getJSONObject("response_params");
				ToastUtil.showToast(activity, R.string.register_succuss_text);
				
				// remove last upload
				ParamTable.removeValues(activity, new ParamTable.ParamKey[]{ParamTable.ParamKey.LastUploadCid,
						ParamTable.ParamKey.LastUploadAlias});
				// save login flag
                ParamTable.putBoolean(activity, ParamTable.ParamKey.islogin, true);
				// A new registration is recorded as a local login, whereas the login handlers set
				// this flag to false.
				ParamTable.putBoolean(activity, ParamTable.ParamKey.IsLocalLogin, true);
				// save user info
				UserApi.saveUserInfo(jsonObject, activity);
				// broadcast
				if (toMainTab) {
					// A fixed action is used here instead of a caller-supplied one; toMainTab only
					// decides whether it is sent.
					Intent intent = new Intent("com.mivara.wanfantian.totab5");
					activity.sendBroadcast(intent);
				}
				// execute callback
				callback.onSuccess(statusCode);
				// result
				activity.setResult(100);
				// The starting activity receives result 100, the same as after the deyi local
				// login.
				activity.finish();
			} else {
				ToastUtil.showToast(activity, response.getString("message"));
				callback.onFailure(statusCode);
			}
		} catch (JSONException e) {
			// A parse error reports failure without any toast.
			callback.onFailure(statusCode);
		}
	}

}
