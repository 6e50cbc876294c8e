/*
 * Passes the outcome of a search request back to its SearchListFragment. On success the body goes
 * through parseList, and the resulting state and status code go into handleRequestError; on any
 * failure ERROR is passed instead.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

/**
 * 查询列表请求回调
 */
class SearchResponseHandler2 extends com.loopj.android.http.TextHttpResponseHandler {

    final SearchListFragment owner;


    SearchResponseHandler2(SearchListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        owner.handleRequestError(owner.parseList(content), statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        owner.handleRequestError(LoadState.ERROR, statusCode);
    }

}
