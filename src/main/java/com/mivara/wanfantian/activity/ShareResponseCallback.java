/*
 * Handles the reply after sharing from WebViewActivity. Success shows the share toast and reloads
 * the page, and failure does nothing visible.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;

class ShareResponseCallback extends TextHttpResponseHandler
{
    final WebViewActivity activity;
    
    ShareResponseCallback(WebViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        ToastUtil.showToast(activity, R.string.share_sina_success_text);
        // The reload is skipped when the WebView is no longer set by the time the reply arrives.
        if(activity.webView != null)
        {
            activity.webView.reload();
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
    }
}
