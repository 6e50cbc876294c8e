/*
 * Routes the organizer detail reply into the activity. The activity parses a successful body into
 * a LoadState, and both paths end in handleResult with the HTTP status.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

/**
 * 页面请求回调
 * 
 */
class OrganizerDetailResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final OrganizerDetailActivity activity;

	OrganizerDetailResponseHandler(OrganizerDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		activity.handleResult(activity.parseResponse(content), statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content,
			Throwable throwable) {
		// A failed request skips parsing and reports ERROR directly.
		activity.handleResult(LoadState.ERROR, statusCode);
	}

}
