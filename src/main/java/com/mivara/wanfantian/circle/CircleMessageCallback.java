/*
 * Relays the circle feed reply to its owning fragment. A success body is parsed by the fragment
 * and the resulting state is applied. Any failure is reported as ERROR with the status code.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class CircleMessageCallback extends com.loopj.android.http.TextHttpResponseHandler {

	final CircleMessageFragment owner;

	CircleMessageCallback(CircleMessageFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		owner.handleRequestError(owner.parseCircleResponse(responseBody), statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
		owner.handleRequestError(LoadState.ERROR, statusCode);
	}
}
