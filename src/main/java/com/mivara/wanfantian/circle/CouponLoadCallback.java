/*
 * Handles the coupon list response. A failure reports an error state to the fragment. A success
 * parses the body, reports the parsed state, then caches the raw body under the request
 * parameters.
 */
package com.mivara.wanfantian.circle;

import org.apache.http.Header;
import org.json.JSONObject;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.DataCache;

class  CouponLoadCallback extends com.loopj.android.http.TextHttpResponseHandler {

    final HomeFragment fragment;
    final JSONObject params;

     CouponLoadCallback(HomeFragment paramHomeFragment, JSONObject paramJSONObject) {
        super();
        fragment = paramHomeFragment;
        params = paramJSONObject;
    }

    @Override
    public void onFailure( int i ,Header aheader[], String s, Throwable throwable) {
        fragment.handleRequestError(LoadState.ERROR, i);
    }

    @Override
    public void onSuccess(int i, Header aheader[], String s) {
        LoadState result = fragment.parseCoupons(s);
        fragment.handleRequestError(result, i);
        // Cached under the same parameter object that was sent, so the fragment can load it back
        // as the first page later.
        DataCache.getInstance(fragment.getActivity()).saveCache("http://api.example/coupon", params, s);
    }
}
