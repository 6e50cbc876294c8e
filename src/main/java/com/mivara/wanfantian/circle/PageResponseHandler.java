/*
 * Adapts HTTP results for a DetailFragment: a successful body goes to its parseResponse, and the
 * returned LoadState goes with the status code to handleRequestError, while a failure passes
 * ERROR.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class PageResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final DetailFragment owner;

	PageResponseHandler(DetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, org.apache.http.Header[] headers,
			String response) {
		LoadState state = owner.parseResponse(response);
		owner.handleRequestError(state, statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
		// 请求出错
		LoadState state = LoadState.ERROR;
		owner.handleRequestError(state, statusCode);
	}

}
