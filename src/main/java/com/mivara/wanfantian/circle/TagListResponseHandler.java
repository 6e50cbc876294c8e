/*
 * Receives the text reply to DiscoverFragment's tag request. On success it parses through
 * parseTagResponse and lets handleRequestError set the screen state from the result. It then
 * stores the raw body in DataCache, keyed by the request address and the same params object.
 */
package com.mivara.wanfantian.circle;

import org.apache.http.Header;
import org.json.JSONObject;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.DataCache;

class TagListResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	private JSONObject requestParams;

	final DiscoverFragment sfragment;

	TagListResponseHandler(DiscoverFragment fragment, JSONObject params) {
		sfragment = fragment;
		requestParams = params;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// Parsing runs first because the state passed to handleRequestError comes from it.
		LoadState loadState = sfragment.parseTagResponse(content);
		sfragment.handleRequestError(loadState, statusCode);
		// The body is cached only when parsing did not return ERROR, so the cache write
		// checks loadState.
		if (loadState != LoadState.ERROR) {
			DataCache.getInstance(sfragment.getActivity()).saveCache("http://api.example/tag/index/list",
					requestParams, content);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable arg3) {
		// Any transport failure, whatever its status code, is reported as ERROR, which shows the
		// no-network placeholder. Nothing is parsed or cached.
		sfragment.handleRequestError(LoadState.ERROR,statusCode);

	}
}
