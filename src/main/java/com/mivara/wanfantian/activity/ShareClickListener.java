/*
 * Opens the share flow for the current WebViewActivity page. It passes the page title as both of
 * the first two text arguments, the image URL last recorded in pendingValue, the current URL,
 * shareId and the tag "webview".
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class ShareClickListener implements View.OnClickListener
{
    final WebViewActivity activity;
    
    ShareClickListener(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.loadingView.share(v, activity.webView.getTitle(), activity.webView.getTitle(), activity.pendingValue, activity.webView.getUrl(), activity.shareId,
            "webview");
    }
}
