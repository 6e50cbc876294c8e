/*
 * Passes the outcome of a friends-list request back to its PlayMateFragment. On success the body
 * goes through parseFriends, and the resulting state and status code go into handleRequestError;
 * on any failure ERROR is passed instead.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

/**
 * 玩伴列表请求回调
 */
class PlayMateResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

    final PlayMateFragment owner;


    PlayMateResponseHandler(PlayMateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        owner.handleRequestError(owner.parseFriends(content), statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        owner.handleRequestError(LoadState.ERROR, statusCode);
    }

}
