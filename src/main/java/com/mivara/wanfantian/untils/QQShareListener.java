/*
 * Receives the QQ SDK's outcome for one shareQq call: a completed share reports result code 2
 * through the optional callback, while error and cancel only show a toast using the ShareUtils
 * application context.
 */
package com.mivara.wanfantian.untils;

import com.mivara.wanfantian.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QQShareListener implements IUiListener{

	final ShareUtils shareManager;
	final ShareUtils.ShareCallback callback;
	
	QQShareListener(ShareUtils manager, ShareUtils.ShareCallback callback) {
		super();
		this.shareManager = manager;
		this.callback = callback;
	}
	
	@Override
	public void onError(UiError e) {
		// The UiError is joined in through its toString, between the two localized strings.
		ToastUtil.showToast(shareManager.context, shareManager.context.getString(R.string.share_failure_text)+e+","+shareManager.context.getString(R.string.please_try_agin_text));
		
	}
	
	@Override
	public void onComplete(Object response) {
		if(null != callback) {
			callback.onResult(2);
		}
		
	}
	@Override
	public void onCancel() {
		ToastUtil.showToast(shareManager.context, R.string.canncel_share_text);
	}

}
