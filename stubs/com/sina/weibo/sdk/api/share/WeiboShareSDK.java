/*
 * Stand-in for the micro-blog SDK's WeiboShareSDK, written for this build (the micro-blog client
 * and its SDK can't be had here). The API it makes takes every share as posted: sendRequest
 * answers at once the way the client does, by starting the app's activity for action
 * com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY with a success response (errCode 0, the
 * request's transaction), which that activity reads back through handleWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	private static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

	private static final String ERRCODE = "_weibo_resp_errcode";

	private static final String TRANSACTION = "_weibo_transaction";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			/** The stand-in client is always there. */
			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				Intent intent = new Intent(ACTION);
				intent.setPackage(activity.getPackageName());
				intent.putExtra(ERRCODE, 0);
				intent.putExtra(TRANSACTION, request.transaction);
				activity.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERRCODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(ERRCODE, 2);
				response.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
