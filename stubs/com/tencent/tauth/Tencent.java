/*
 * Stand-in for the QQ SDK's Tencent, written for this build (QQ and its SDK can't be had here).
 * login answers on the main thread: with the identity that system property wft.login.openid
 * names (and wft.login.token, default "token-" + openid) it completes with the JSON object QQ
 * gives ({"ret":0,"openid":…,"access_token":…,"expires_in":…}); without it, it is cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private boolean sessionValid;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("wft.login.openid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null || openid.length() == 0) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject response = new JSONObject();
					response.put("ret", 0);
					response.put("openid", openid);
					response.put("access_token", System.getProperty("wft.login.token", "token-" + openid));
					response.put("expires_in", 7776000);
					sessionValid = true;
					listener.onComplete(response);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.toString()));
				}
			}
		});
		return 0;
	}

	/** Answers come through the listener directly, so there is nothing to take from results. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
