/*
 * Stand-in for the WeChat SDK's SendAuth, written for this build (the SDK can't be had here).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	/** Sign-in request. */
	public static class Req extends BaseReq {

		public String scope;

		public String state;
	}

	/** Sign-in answer: the code WeChat grants and the request's state. */
	public static class Resp extends BaseResp {

		public String code;

		public String state;
	}
}
