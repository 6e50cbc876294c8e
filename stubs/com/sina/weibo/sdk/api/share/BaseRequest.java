/*
 * Stand-in for the micro-blog SDK's BaseRequest, written for this build (the SDK can't be had
 * here).
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
