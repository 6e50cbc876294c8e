/*
 * Feeds the circle list reply to the activity. The activity parses a successful body into a
 * LoadState, and both success and failure end in handleResult with the HTTP status.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

/**
 * 列表请求回调
 * 
 */
class PickCircleResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final PickCircleActivity activity;

	PickCircleResponseHandler(PickCircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		activity.handleResult(activity.parseResponse(content), statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content,
			Throwable throwable) {
		activity.handleResult(LoadState.ERROR, statusCode);
	}

}
