/*
 * Passes the HTTP result of a search request back to its SearchFragment. A successful body goes
 * through parseResponse, which fills the adapter for the current tab, and the resulting state, or
 * ERROR on failure, goes to handleRequestError.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class SearchResponseHandler extends TextHttpResponseHandler {
	final SearchFragment fragment;

	SearchResponseHandler(SearchFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		fragment.handleRequestError(fragment.parseResponse(responseBody), statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
		fragment.handleRequestError(LoadState.ERROR, statusCode);
	}
}
