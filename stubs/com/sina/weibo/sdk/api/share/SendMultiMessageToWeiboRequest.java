/*
 * Stand-in for the micro-blog SDK's SendMultiMessageToWeiboRequest, written for this build (the
 * SDK can't be had here).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

	public WeiboMultiMessage multiMessage;
}
