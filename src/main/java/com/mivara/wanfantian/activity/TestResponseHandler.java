/*
 * Response callback bound to TestAct whose success and failure methods both do nothing, so a
 * request using it has no visible effect.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class TestResponseHandler extends TextHttpResponseHandler
{
    final TestAct activity;
    
    TestResponseHandler(TestAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
    }
}
