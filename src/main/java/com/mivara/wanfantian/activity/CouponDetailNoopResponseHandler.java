/*
 * Response handler that does nothing on either success or failure, for requests whose reply the
 * coupon detail screen does not act on.
 */
package com.mivara.wanfantian.activity;

import org.apache.http.Header;

class CouponDetailNoopResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final CouponDetailActivity activity;

	CouponDetailNoopResponseHandler(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
	}
}
