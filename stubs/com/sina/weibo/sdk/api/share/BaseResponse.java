/*
 * Stand-in for the micro-blog SDK's BaseResponse, written for this build (the SDK can't be had
 * here): errCode 0 is success, 1 cancelled, 2 failed.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;

	public String transaction;
}
