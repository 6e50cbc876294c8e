/*
 * Stand-in for the micro-blog SDK's Oauth2AccessToken, written for this build (the SDK can't be
 * had here): user id and access token of a sign-in, read from its answer's values "uid" and
 * "access_token"; the session is valid while there is a token.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String uid = "";

	private String token = "";

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.uid = values.getString("uid", "");
			accessToken.token = values.getString("access_token", "");
		}
		return accessToken;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0;
	}
}
