/*
 * Passes the collection list reply to the activity: on success the state parsed from the body, on
 * failure LoadState.ERROR, each with the status code.
 */
package com.mivara.wanfantian.activity;

import com.base.framework.http.TextResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class CollectionListResponseHandler extends TextResponseHandler {
	final CollectionListAct collectionListActivity;

	CollectionListResponseHandler(CollectionListAct collectionlistact) {
		collectionListActivity = collectionlistact;
	}

	@Override
	public void onSuccess(int i, Header[] aheader, String s) {
		collectionListActivity.handleResult(collectionListActivity.parseResponse(s), i);
	}

	@Override
	public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
		collectionListActivity.handleResult(LoadState.ERROR, i);
	}
}
