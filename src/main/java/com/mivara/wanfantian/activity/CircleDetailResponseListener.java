/*
 * Forwards the outcome of the circle detail request to CircleDetailActivity. A success body is
 * turned into a LoadState by parseResponse and given to handleResult. A failure always gives
 * LoadState.ERROR. Both paths include the HTTP status code.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class CircleDetailResponseListener extends TextHttpResponseHandler
{
    final CircleDetailActivity activity;

    CircleDetailResponseListener(CircleDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        LoadState loadState = activity.parseResponse(responseString);
        activity.handleResult(loadState, statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        activity.handleResult(LoadState.ERROR, statusCode);
    }
}
