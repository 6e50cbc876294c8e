/*
 * After a share request succeeds, shows the share-success toast and refreshes the detail view
 * without reading the reply body; a failure shows nothing.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;

class CouponDetailExShareResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final CouponDetailExActivity activity;

	CouponDetailExShareResponseHandler(CouponDetailExActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		ToastUtil.showToast(activity, R.string.share_sina_success_text);
		activity.refreshView.refresh();
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
	}
}
