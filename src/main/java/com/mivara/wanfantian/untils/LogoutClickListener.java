/*
 * Confirm button of the logout dialog. It reads the stored uid and token, shows the loading
 * indicator when the activity is a BaseActivity, and posts both values to the logout endpoint.
 * LogoutResponseHandler receives this listener, the token and the uid, so finishAfter stays
 * reachable through the listener.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.content.DialogInterface;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.database.ParamTable;

import org.json.JSONException;
import org.json.JSONObject;

final class LogoutClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final boolean finishAfter;
	
	LogoutClickListener(Activity activity, boolean finishAfter) { 
		this.activity = activity;
		this.finishAfter = finishAfter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		JSONObject params = new JSONObject();
		// When nothing is stored, the defaults are sent and the request still goes out.
		String uid = ParamTable.getString(activity, ParamTable.ParamKey.UID, "0");
		String token = ParamTable.getString(activity, ParamTable.ParamKey.access_token, "");
		try {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showLoading();
			}
			params.put("uid", uid);
			params.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The post happens even if building params threw, in which case some fields are absent
		// from the body.
		ApiClient.getInstance().postJson(activity, "http://app.example/user/login/out",
				params, new LogoutResponseHandler(LogoutClickListener.this, token, uid));
	}
}
