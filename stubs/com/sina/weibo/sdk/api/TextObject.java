/*
 * Stand-in for the micro-blog SDK's TextObject, written for this build (the SDK can't be had
 * here): the text of a post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
