/*
 * Response handler that ignores both outcomes, so the share report never touches the UI or any
 * stored state.
 */
package com.mivara.wanfantian.untils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class EmptyShareHandler extends TextHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
	}
}
