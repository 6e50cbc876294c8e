/*
 * Stand-in for the micro-blog SDK's WeiboAuthListener, written for this build (the SDK can't be
 * had here).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
