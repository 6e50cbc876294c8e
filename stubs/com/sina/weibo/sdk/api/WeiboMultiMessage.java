/*
 * Stand-in for the micro-blog SDK's WeiboMultiMessage, written for this build (the SDK can't be
 * had here): a post of text and a link.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;

	public WebpageObject mediaObject;
}
