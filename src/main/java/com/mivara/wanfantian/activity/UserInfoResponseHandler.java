/*
 * Forwards the outcome of the profile request to UserInfoActivity. A success body is turned into a
 * LoadState by parseResponse and passed to handleResult. A failure always passes LoadState.ERROR.
 * Both paths include the HTTP status code.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class UserInfoResponseHandler extends TextHttpResponseHandler
{
    final UserInfoActivity activity;
    
    UserInfoResponseHandler(UserInfoActivity activity)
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
