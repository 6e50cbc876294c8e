/*
 * Forwards the outcome of the topic list request to TopicListAct. A success body goes through
 * parseResponse and the resulting state goes to handleResult. Any failure is reported as
 * LoadState.ERROR. Both paths pass the HTTP status code along.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class TopicListCallback extends TextHttpResponseHandler
{
    final TopicListAct activity;
    
    TopicListCallback(TopicListAct activity)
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
