/*
 * Handles the authorization result of a Weibo share request: a valid token from the returned
 * bundle is saved with AccessTokenStore and set on ShareUtils so later shares send it, while
 * errors and cancels are ignored.
 */
package com.mivara.wanfantian.untils;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboAuthCallback implements WeiboAuthListener {
	
	final WeiboShareTask task;
	
	WeiboAuthCallback(WeiboShareTask task) {
		this.task = task;
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		
	}
	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		if (accessToken.isSessionValid()) {  
			AccessTokenStore.writeAccessToken(task.activity, accessToken);
			task.shareManager.accessToken = accessToken;
		} 

	}
	@Override
	public void onCancel() {

	}

}
