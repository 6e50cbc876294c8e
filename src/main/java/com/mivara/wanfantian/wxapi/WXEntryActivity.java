package com.mivara.wanfantian.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.mivara.wanfantian.bean.LoginType;
import com.mivara.wanfantian.untils.UserApi;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to LoginActivity.loginWeixin. A granted sign-in logs in to the app's
 * server with the returned code; any other answer just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
			finish();
			return;
		}
		SendAuth.Resp auth = (SendAuth.Resp) resp;
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The state carries the action LoginActivity was opened with; its fixed value means none.
		String action = "wechat_login".equals(auth.state) ? null : auth.state;
		UserApi.login(this, auth.code, auth.code, LoginType.weixin, action, new UserApi.ResponseCallback() {
			@Override
			public void onSuccess(int message) {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int code) {
				progressDialog.dismiss();
				// This screen shows nothing of its own, so it closes once the login fails.
				finish();
			}
		});
	}
}
