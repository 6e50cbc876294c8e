/*
 * Handles the message list request by handing the response body to the activity's parser and
 * passing the resulting load state, plus the status code, to handleResult.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class MessageListCallback extends TextHttpResponseHandler {

    private final MessageListAct activity;

    MessageListCallback(final MessageListAct activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        LoadState result = activity.parseResponse(s);
        activity.handleResult(result, i);
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        // Every failure maps to ERROR, whatever the body says.
        activity.handleResult(LoadState.ERROR, i);
    }

}
