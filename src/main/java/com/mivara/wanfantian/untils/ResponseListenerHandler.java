/*
 * Forwards an HTTP text reply to an OnResponseListener, passing on only the body.
 */
package com.mivara.wanfantian.untils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Hands a text reply on to an OnResponseListener.
 */
class ResponseListenerHandler extends TextHttpResponseHandler {

	final OnResponseListener listener;

	ResponseListenerHandler(OnResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		listener.onSuccess(content);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
		// The status code and Throwable are dropped, so the listener gets only the body, which may
		// be null.
		listener.onFailure(content);
	}
}
