/*
 * Receives the text reply for a CommentDetail screen and reports a load state plus the HTTP status
 * code back to that activity.
 */
package com.mivara.wanfantian.activity;

import org.apache.http.Header;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

class CommentDetailHandler extends TextHttpResponseHandler {

    final CommentDetail activity;

    CommentDetailHandler(CommentDetail outerThis) {
        activity = outerThis;
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String arg2) {
        // The activity parses a successful reply itself, and the state it returns is passed on
        // unchanged.
        LoadState status = activity.parseResponse( arg2 );
        activity.handleResult( status, arg0 );
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String errorReponse, Throwable err) {
        // Any failure reports ERROR, whatever the error body holds.
        activity.handleResult( LoadState.ERROR, arg0 );
    }
}
