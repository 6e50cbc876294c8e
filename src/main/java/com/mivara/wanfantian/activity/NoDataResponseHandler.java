/*
 * An HTTP reply handler for ConfirmActivity1 that acts only on failure, reporting NO_DATA with the
 * status code.
 */
package com.mivara.wanfantian.activity;

import org.apache.http.Header;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

class NoDataResponseHandler extends TextHttpResponseHandler {

    final ConfirmActivity1 activity;

    NoDataResponseHandler(ConfirmActivity1 outerThis) {
        activity = outerThis;
    }

    /**
     * A successful reply is ignored; nothing is reported to the activity.
     */
    @Override
    public void onSuccess(int arg0, Header[] arg1, String arg2) {
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String errorReponse, Throwable err) {
        activity.handleResult(LoadState.NO_DATA, arg0);
    }
}
