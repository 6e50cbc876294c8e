/*
 * Passes the HTTP result of a goods request back to its GoodsListFragment. A successful body goes
 * through parseResponse, which also fills the adapter, and the resulting state, or ERROR on
 * failure, goes to handleRequestError with the status code.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class GoodsResponseHandler extends TextHttpResponseHandler {
	final GoodsListFragment fragment;

	GoodsResponseHandler(GoodsListFragment fragment) {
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
