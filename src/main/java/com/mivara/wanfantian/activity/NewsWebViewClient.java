/*
 * Keeps links followed from the news page inside NewsWebActivity's WebView.
 */
package com.mivara.wanfantian.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class NewsWebViewClient extends WebViewClient
{
    final NewsWebActivity activity;

    NewsWebViewClient(NewsWebActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
