/*
 * Receives the coupon list response as text. On success it parses into the fragment, updates its
 * views, then saves the raw body to DataCache under the request URL and params that
 * onActivityCreated reads on the next start. On failure the fragment shows its no-network state.
 */
package com.mivara.wanfantian.circle;

import org.apache.http.Header;
import org.json.JSONObject;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.DataCache;

class CouponListResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
    final CouponListFragment fragment;
    final JSONObject requestParams;

    CouponListResponseHandler(CouponListFragment fragment, JSONObject requestParams) {
        this.fragment = fragment;
        this.requestParams = requestParams;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        LoadState loadState = fragment.parseCouponList(content);
        fragment.handleRequestError(loadState, statusCode);
        // The body is saved after parsing, whatever LoadState the parse returned.
        DataCache.getInstance(fragment.getActivity()).saveCache("http://app.example/coupon/list/index", requestParams, content);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        fragment.handleRequestError(LoadState.ERROR, statusCode);
    }
}
