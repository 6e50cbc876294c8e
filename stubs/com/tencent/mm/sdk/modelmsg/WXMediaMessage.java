/*
 * Stand-in for the WeChat SDK's WXMediaMessage, written for this build (the SDK can't be had
 * here): a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries. */
	public interface IMediaObject {
	}

	public String title;

	public String description;

	public String messageAction;

	public byte[] thumbData;

	public IMediaObject mediaObject;
}
