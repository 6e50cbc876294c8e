/*
 * Stand-in for the micro-blog SDK's SsoHandler, written for this build (the micro-blog client and
 * its SDK can't be had here). authorize answers on the main thread: with the identity that system
 * property wft.login.openid names (and wft.login.token, default "token-" + openid) it completes
 * with the values the client gives (uid, access_token, expires_in); without it, it is cancelled.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final String openid = System.getProperty("wft.login.openid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null || openid.length() == 0) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", openid);
				values.putString("access_token", System.getProperty("wft.login.token", "token-" + openid));
				values.putString("expires_in", "7776000");
				listener.onComplete(values);
			}
		});
	}

	/** Answers come through the listener directly, so there is nothing to take from results. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
