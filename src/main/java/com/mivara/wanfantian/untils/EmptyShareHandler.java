package com.mivara.wanfantian.untils;

import com.a.a.b.i;

import org.apache.http.Header;

final class EmptyShareHandler extends i {
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable error) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
	}
}
