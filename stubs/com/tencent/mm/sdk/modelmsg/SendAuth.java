/*
 * Stand-in for the WeChat SDK's SendAuth, written for this build (the SDK can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

	/** Sign-in request. */
	public static class Req extends BaseReq {

		public String scope;

		public String state;
	}
}
