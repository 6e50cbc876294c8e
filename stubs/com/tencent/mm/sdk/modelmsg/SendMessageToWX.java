/*
 * Stand-in for the WeChat SDK's SendMessageToWX, written for this build (the SDK can't be had
 * here).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	/** Share request; scene 0 is a chat, 1 the moments timeline. */
	public static class Req extends BaseReq {

		public WXMediaMessage message;

		public int scene;
	}
}
