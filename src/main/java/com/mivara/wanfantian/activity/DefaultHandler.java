package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

/**
 * Response handler of the circle member screen. By default a reply is parsed into the member list
 * and a failure is reported as ERROR; a request may override onSuccess(int, String) and
 * onFailure(String, Throwable, String) to add its own handling.
 */
class DefaultHandler extends TextHttpResponseHandler {
	final CicleMembersActivity activity;
	private int statusCode;

	DefaultHandler(CicleMembersActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String responseString) {
		onSuccess(statusCode, responseString);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		this.statusCode = statusCode;
		onFailure(String.valueOf(getRequestURI()), throwable, responseString);
	}

	public void onSuccess(int statusCode, String content) {
		activity.handleResult(activity.parseResponse(content), statusCode);
	}

	public void onFailure(String url, Throwable error, String content) {
		activity.handleResult(LoadState.ERROR, statusCode);
	}
}
