/*
 * Stand-in for the WeChat SDK's WXAPIFactory, written for this build (WeChat and its SDK can't be
 * had here). The API it makes accepts every request (sendReq answers true, as when WeChat takes
 * it) and sends nothing back: a share counts as handed over, and a sign-in request gets no
 * answer (the app has no WeChat entry activity to receive one).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return req != null;
			}
		};
	}
}
