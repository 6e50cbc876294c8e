/*
 * Stand-in for the micro-blog SDK's WeiboShareException, written for this build (the SDK can't be
 * had here).
 */
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {

	public WeiboShareException(String message) {
		super(message);
	}
}
