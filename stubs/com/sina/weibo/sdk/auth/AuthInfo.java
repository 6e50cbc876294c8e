/*
 * Stand-in for the micro-blog SDK's AuthInfo, written for this build (the SDK can't be had here):
 * the app key, redirect address and scope a sign-in asks for.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	final String appKey;

	final String redirectUrl;

	final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
