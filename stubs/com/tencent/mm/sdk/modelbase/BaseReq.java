/*
 * Stand-in for the WeChat SDK's BaseReq, written for this build (the SDK can't be had here): a
 * request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
