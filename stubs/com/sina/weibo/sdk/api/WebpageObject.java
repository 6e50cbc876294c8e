/*
 * Stand-in for the micro-blog SDK's WebpageObject, written for this build (the SDK can't be had
 * here): a shared link with its thumbnail.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {

	public String identify;

	public String title;

	public String description;

	public String actionUrl;

	public String defaultText;

	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
