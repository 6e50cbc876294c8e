/*
 * Handles the reply to a place-list request for PlaceListFragment. A successful body is parsed
 * into the fragment's adapter, and the LoadState that comes back drives the fragment's view
 * switching. A failed request reports ERROR with the status code.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class PlaceListCallback extends com.loopj.android.http.TextHttpResponseHandler{ 

	private final PlaceListFragment fragment;
	
	PlaceListCallback(PlaceListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		fragment.handleRequestError(fragment.parsePlaces(content),statusCode);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable error) {
		fragment.handleRequestError(LoadState.ERROR,statusCode);
	}
	
}
