/*
 * Forwards the outcome of the post detail request to CircleMessageDetailActivity. A success body
 * is turned into a LoadState by parseResponse and given to handleResult. A failure always gives
 * LoadState.ERROR. Both paths include the HTTP status code.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class DetailResponseHandler extends TextHttpResponseHandler
{
    final CircleMessageDetailActivity activity;

    DetailResponseHandler(CircleMessageDetailActivity activity)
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
