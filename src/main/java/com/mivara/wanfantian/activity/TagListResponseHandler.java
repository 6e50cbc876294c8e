/*
 * Handles the tag list reply: the activity parses and displays it, and a body that parses without
 * error is stored in DataCache.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.DataCache;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 标签列表请求回调
 * 
 */
class TagListResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	/**
	 * These are the request parameters, which form the cache key together with the fixed URL.
	 */
	final JSONObject params;
	final TagListAct activity;
	
	TagListResponseHandler(TagListAct activity, JSONObject params) {
		this.activity = activity;
		this.params = params;
	}

	/**
	 * Results are shown first, then the raw body is cached under the URL and params, unless
	 * parsing failed.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		LoadState loadState = activity.parseResponse(content);
		activity.handleResult(loadState, statusCode);
		if (loadState != LoadState.ERROR) {
			DataCache.getInstance(activity).saveCache("http://api.example/tag/index/list", params, content);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content,
			Throwable throwable) {
		// Failures show the error state and leave any cached body untouched.
		activity.handleResult(LoadState.ERROR, statusCode);
	}

}
