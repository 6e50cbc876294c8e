/*
 * Passes the raw tag list body to the activity's loadTagsFromJson. On failure it does nothing, so
 * the activity keeps whatever tags it had.
 */
package com.mivara.wanfantian.activity;

import org.apache.http.Header;

/**
 * 标签请求回调
 * 
 */
class TagDetailResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final TagDetailActivityEx activity;

	TagDetailResponseHandler(TagDetailActivityEx activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		activity.loadTagsFromJson(content);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content,
			Throwable throwable) {

	}

}
