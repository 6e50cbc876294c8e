/*
 * Returns an HTTP text response to the BaseActivity that sent it. On success it runs parseResponse
 * and then handleResult with the status code. On failure it skips parsing and reports
 * LoadState.ERROR with whatever status arrived.
 */
package com.mivara.wanfantian;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class RequestResponseHandler extends TextHttpResponseHandler {

	final BaseActivity activity;

	RequestResponseHandler(final BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseBody) {
		LoadState state = activity.parseResponse(responseBody);
		activity.handleResult(state, statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
		activity.handleResult(LoadState.ERROR, statusCode);
	}

}
