/*
 * Holds one set of Weibo, QQ and WeChat SDK clients, built once from the application context, and
 * turns a share request into an SDK call. A QQ share passes the image URL straight to QQShare with
 * a QQShareListener. WeChat and Weibo shares show a progress dialog and load the image through
 * Universal Image Loader; a listener task then builds and sends the message once the bitmap
 * arrives. Callbacks receive 0 for a WeChat moments send, 1 for a WeChat chat send and 2 for a
 * completed QQ share.
 */
package com.mivara.wanfantian.untils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

public class ShareUtils {
	private static ShareUtils instance = null;
	
	/**
	 * The application context, read by the listener classes for toasts and by WxTimelineShareTask
	 * to build its own WeChat client.
	 */
	Context context;
	
	IWeiboShareAPI weiboApi = null;
	AuthInfo authInfo;
	/**
	 * Set by shareWeibo from AccessTokenStore and replaced by WeiboAuthCallback after a fresh
	 * login; WeiboShareTask reads it when sending.
	 */
	Oauth2AccessToken accessToken;


	private QQAuth qqAuth = null;
	private QQShare qqShare = null;
	private Tencent tencent = null;
	IWXAPI wxApi = null;
	@SuppressWarnings("unused")
	private ShareCallback shareCallback = null;
	
	final long sizeLimit = 32 * 1024 - 1024;
	
	public static interface ShareCallback {
		public void onResult(int resultCode);
	}
	
	private ShareUtils(Context context) {
		this.context = context.getApplicationContext();

		weiboApi = WeiboShareSDK.createWeiboAPI(this.context,"YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();


		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",this.context);
		qqShare = new QQShare(this.context, qqAuth.getQQToken());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);

		wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		authInfo = new AuthInfo(this.context, "YOUR_WEIBO_APP_KEY", "http://share.example","email");
	}
	
	public static ShareUtils getInstance(Context context) {
		if(null == instance) {
			instance = new ShareUtils(context);
		}
		
		return instance;
	}
	
	public void setShareCallback(ShareCallback sc) {
		shareCallback = sc;
	}
	
	public IWeiboShareAPI getWeiboApi() {
		return weiboApi;
	}
	
	public void shareQq(Activity activity, String title, String summary, String targetUrl, String imageUrl, ShareCallback callback) {
		Bundle params = new Bundle();
        // These keys and values are read by QQShare.shareToQQ; the image is passed as a URL, so no
        // bitmap is loaded on this path.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "玩翻天");
        params.putInt("cflag", 0);

		QQShareListener listener = new QQShareListener(this, callback);
        qqShare.shareToQQ(activity, params, listener);
	}
	
	/**
	 * Scales to exactly 99x99 regardless of aspect ratio: a 400x300 image uses factors 0.2475 and
	 * 0.33. The caller keeps ownership of the input and must call this before recycling it; only
	 * the scaled copy is recycled here.
	 */
	public byte[] toThumbBytes(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postScale((float)99/w, (float)99/h);
		
		Bitmap tImage = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
		
		@SuppressWarnings("resource")
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		tImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		byte[] output = baos.toByteArray();
		tImage.recycle();
		
		return output;
	}
	
	public void shareWxSession(Activity activity, String id, String type, final String title, 
			final String description, final String url, String imageUrl, ShareCallback callback) {
		// WxSessionShareTask dismisses the dialog when the load succeeds, fails or is cancelled;
		// setCanceledOnTouchOutside(false) stops an outside tap from hiding it earlier.
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("请稍候...");
		pd.show();

		WxSessionShareTask wxSessionShareTask = new WxSessionShareTask(this, url, title, description, id, type, pd, callback);
		// Loading is asynchronous, and the message is built later in the task's onLoadingComplete.
		ImageLoader.getInstance().loadImage(imageUrl, wxSessionShareTask);
	}
	
	public void shareWxTimeline(Activity activity, String id, String type, final String title, 
			final String description, final String url, String imageUrl, ShareCallback callback) {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("请稍候...");
		pd.show();
		WxTimelineShareTask wxTimelineShareTask = new WxTimelineShareTask(this, url, title, description, id, type, pd, callback);
		ImageLoader.getInstance().loadImage(imageUrl, wxTimelineShareTask);
	}
	
	/** Link to a WeChat friend (ShareDialog's first target; screens call it directly too). */
	public void share(Context context, String id, String type, String title, String description, String url, String imageUrl, ShareCallback callback) {
		// The context must be an Activity because it is cast for the dialog; any other Context
		// throws ClassCastException.
		shareWxSession((Activity) context, id, type, title, description, url, imageUrl, callback);
	}

	/** Link to WeChat moments, which shows the title alone. */
	public void shareText(Context context, String id, String type, String title, String description, String url, String imageUrl, ShareCallback callback) {
		shareWxTimeline((Activity) context, id, type, title, description, url, imageUrl, callback);
	}

	/**
	 * The arguments are reordered for shareQq: description moves ahead of url and imageUrl.
	 */
	public void shareSimple(Context context, String title, String url, String imageUrl, String description, ShareCallback callback) {
		shareQq((Activity) context, title, description, url, imageUrl, callback);
	}

	public void shareToWeibo(Context context, String id, String type, String title, String description, String url, String imageUrl, ShareCallback callback) {
		shareWeibo((Activity) context, id, type, title, description, url, imageUrl, callback);
	}

	public void shareWeibo(Activity activity, String id, String type, final String title, 
			final String description, final String url, String imageUrl, ShareCallback callback) {
		// Read before sending, so WeiboShareTask finds a stored token on the manager once the
		// image has loaded.
		accessToken = AccessTokenStore.readAccessToken(activity);
		try {
			sendWeiboMessage(activity, id, type, title, description, url, imageUrl);
		} catch (WeiboShareException e) {
		}
	}

	
	public void sendWeiboMessage(Activity activity, String id, String type, 
			final String title, final String description, final String url, 
			String imageUrl) {
		

		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("请稍候...");
		pd.show();
		// Unlike the WeChat tasks, this task needs the Activity to start the Weibo request.
		WeiboShareTask weiboShareTask = new WeiboShareTask(this, title, description, url, id, type, pd, activity);
		ImageLoader.getInstance().loadImage(imageUrl, weiboShareTask);
	}
}
