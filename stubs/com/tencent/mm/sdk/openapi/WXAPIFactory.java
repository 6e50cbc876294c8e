/*
 * Stand-in for the WeChat SDK's WXAPIFactory, written for this build (WeChat and its SDK can't be
 * had here). The API it makes accepts every request (sendReq answers true, as when WeChat takes
 * it). A share counts as handed over and gets no answer. A sign-in request is answered through the
 * app's entry activity (<package>.wxapi.WXEntryActivity): granted, with system property
 * wft.login.openid as its code and the request's state, when that property is set; else cancelled.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final String ERR_CODE = "wft.wx.errCode", CODE = "wft.wx.code", STATE = "wft.wx.state";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendAuth.Req) {
					String openid = System.getProperty("wft.login.openid");
					boolean granted = openid != null && openid.length() > 0;
					Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra(ERR_CODE, granted ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
							.putExtra(STATE, ((SendAuth.Req) req).state);
					if (granted) {
						answer.putExtra(CODE, openid);
					}
					context.startActivity(answer);
				}
				return req != null;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(CODE);
				resp.state = intent.getStringExtra(STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
