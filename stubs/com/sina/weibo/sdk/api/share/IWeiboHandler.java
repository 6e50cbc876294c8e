/*
 * Stand-in for the micro-blog SDK's IWeiboHandler, written for this build (the SDK can't be had
 * here).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Request {
		void onRequest(BaseRequest request);
	}

	interface Response {
		void onResponse(BaseResponse response);
	}
}
