/*
 * Passes the body of the welcome screen's boot image reply to
 * WelcomeActivity.parseBootImgResponse. A failed request is ignored.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

class WelcomeResponseHandler extends TextHttpResponseHandler
{
    final WelcomeActivity activity;
    
    WelcomeResponseHandler(WelcomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        activity.parseBootImgResponse(responseString);
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
    }
}
