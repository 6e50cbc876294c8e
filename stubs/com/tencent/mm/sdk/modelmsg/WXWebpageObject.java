/*
 * Stand-in for the WeChat SDK's WXWebpageObject, written for this build (the SDK can't be had
 * here): a link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
