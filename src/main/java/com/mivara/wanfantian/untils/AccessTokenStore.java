/*
 * Saves the uid and token strings of an Oauth2AccessToken to a private preferences file and later
 * rebuilds a token from them through a Bundle.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the micro-blog access token in the app's preferences between runs.
 */
class AccessTokenStore {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token skips the write without any error.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * An empty token when nothing was stored.
	 */
	static Oauth2AccessToken readAccessToken(Context context) {
		// Unlike the write, this path has no null guard, so a null context throws.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Bundle values = new Bundle();
		values.putString("uid", prefs.getString("uid", ""));
		values.putString("access_token", prefs.getString("access_token", ""));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
