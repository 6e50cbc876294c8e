/*
 * Handles the list request for the info activity by passing the body to the activity's parser and
 * forwarding the resulting load state and status code to handleResult.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class MessageListCallback2 extends TextHttpResponseHandler {
    private final MyInfoActivity activity;

    MessageListCallback2(final MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String s) {
        LoadState result = activity.parseResponse(s);
        activity.handleResult(result, statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
        // Any failure is reported as ERROR, and the body is ignored.
        activity.handleResult(LoadState.ERROR, statusCode);
    }

}
