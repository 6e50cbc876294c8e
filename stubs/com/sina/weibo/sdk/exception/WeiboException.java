/*
 * Stand-in for the micro-blog SDK's WeiboException, written for this build (the SDK can't be had
 * here); unchecked, as the SDK's is.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
