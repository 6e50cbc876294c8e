/*
 * Finishes a Weibo share once Universal Image Loader delivers the preview image. It wraps the
 * title and a webpage link in a WeiboMultiMessage, tags the request with a JSON transaction,
 * dismisses the progress dialog and sends through the shared Weibo API with the stored token. A
 * load failure or cancel only dismisses the dialog.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

class WeiboShareTask extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final ShareUtils shareManager;

	final String title, description, url; 
	final String id, type;
	final ProgressDialog dialog;
	final Activity activity;
	
	WeiboShareTask(ShareUtils manager, String title, String description, String url, 
			String id, String type, ProgressDialog dialog, Activity activity) {
		super();
		this.shareManager = manager;
		this.title = title; this.description = description; this.url = url; 
		this.id = id; this.type = type;
		this.dialog = dialog; 
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
		TextObject textObject = new TextObject();  
        textObject.text = title;  
		
		WebpageObject webPage = new WebpageObject();  
        // A fresh GUID for each message identifies this webpage object.
        webPage.identify = Utility.generateGUID();  
        webPage.title = title;  
        webPage.description = description;  
        webPage.actionUrl = url;
        webPage.defaultText = title;
        
        if(null != loadedImage) {
        	// The thumbnail bytes are taken before the loaded bitmap is recycled, then decoded
        	// back into a 99x99 Bitmap for setThumbImage.
        	byte[] tb = shareManager.toThumbBytes(loadedImage);
        	if( !loadedImage.isRecycled()) {
    			loadedImage.recycle();
    		}
        	webPage.setThumbImage(BitmapFactory.decodeByteArray(tb, 0, tb.length));
        }
        
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
        weiboMessage.textObject = textObject;  
        weiboMessage.mediaObject = webPage;
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        JSONObject jo = new JSONObject();
		try {
			// share_app is 3 on this path and 1 or 2 in the WeChat tasks; with Android's org.json,
			// a null id or type removes that key rather than storing null.
			jo.put("id", id);
			jo.put("type", type);
			jo.put("share_app", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.transaction = jo.toString();
		request.multiMessage = weiboMessage;
		
		// Dismissed before control passes to the Weibo SDK; WeiboAuthCallback receives any
		// authorization result.
		dialog.dismiss();
		shareManager.weiboApi.sendRequest(activity, request, shareManager.authInfo, 
				shareManager.accessToken.getToken(), new WeiboAuthCallback(this));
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
