/*
 * Passes the outcome of one HTTP text request back to its owning CouponListFragment2. On success
 * the body goes through parseCouponResponse, and the resulting state and status code go into
 * handleRequestError; on failure ERROR is passed instead.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

/**
 * 优惠券列表请求回调
 */
class GenericListHandler extends com.loopj.android.http.TextHttpResponseHandler {

    final CouponListFragment2 owner;

    GenericListHandler(CouponListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        owner.handleRequestError(owner.parseCouponResponse(content), statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        owner.handleRequestError(LoadState.ERROR, statusCode);
    }

}
