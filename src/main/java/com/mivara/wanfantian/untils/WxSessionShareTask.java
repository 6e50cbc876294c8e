/*
 * Finishes a WeChat chat share once the preview image loads. It builds a webpage message with a
 * 99x99 JPEG thumbnail, tags it with a JSON transaction, dismisses the progress dialog and sends
 * through the WeChat client held by ShareUtils. A refused send shows a failure toast, and an
 * accepted one reports result 1. A load failure or cancel only dismisses the dialog.
 */
package com.mivara.wanfantian.untils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.mivara.wanfantian.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.json.JSONException;
import org.json.JSONObject;

class WxSessionShareTask extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final ShareUtils shareManager;

	final String url, title, description;
	final String id, type;
	final ProgressDialog dialog;
	final ShareUtils.ShareCallback callback;
	
	WxSessionShareTask(ShareUtils manager, String url, String title, String description, 
			String id, String type, ProgressDialog dialog, ShareUtils.ShareCallback callback) {
		super();
		this.shareManager = manager;
		this.url = url; this.title = title; this.description = description; 
		this.id = id; this.type = type; 
		this.dialog = dialog; 
		this.callback = callback;
	}

	@Override
	public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = description;
		msg.mediaObject = webpage;

		// toThumbBytes reads the loaded bitmap's pixels, so it must run before the recycle below.
		msg.thumbData = shareManager.toThumbBytes(loadedImage);
		if( !loadedImage.isRecycled()) {
			loadedImage.recycle();
		}
		
		msg.messageAction = webpage.webpageUrl;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			jo.put("type", type);
			// share_app is 1 on this path; with Android's org.json, a null id or type drops that
			// key instead of storing null.
			jo.put("share_app", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		req.transaction = jo.toString();
		// 0: send to a chat session
		req.scene = 0;
		req.message = msg;
		
		dialog.dismiss();
		
		// onResult(1) depends only on sendReq returning true.
		if(!shareManager.wxApi.sendReq(req)) {
			ToastUtil.showToast(shareManager.context, R.string.share_failure_text);
		}else {
			if(null != callback) {
				callback.onResult(1);
			}
		}

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		dialog.dismiss();
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		dialog.dismiss();
	}

}
