/*
 * Chrome client for NewsWebActivity: once the page has fully loaded, the pull-to-refresh header
 * that started the load is closed.
 */
package com.mivara.wanfantian.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class NewsWebChromeClient extends WebChromeClient
{
    final NewsWebActivity activity;

    NewsWebChromeClient(NewsWebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100)
        {
            activity.refreshView.onHeaderRefreshComplete();
        }
    }
}
