/*
 * Drives page events for WebViewActivity's WebView. When a page finishes, the title bar text is
 * chosen by the activity's action. Followed links stay in the same view and are recorded, each
 * loaded resource is queued for an image check, and any TLS certificate error cancels the load.
 */
package com.mivara.wanfantian.activity;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient
{
    final WebViewActivity activity;
    
    WebViewClientImpl(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onPageFinished(WebView view, final String url)
    {
        super.onPageFinished(view, url);
        // For the activity-detail action the title always comes from the page. The image-text
        // action prefers the activity's own title and falls back to the page title only when that
        // title is empty.
        if(activity.action != null && activity.action.equals("com.mivara.wanfantian.activitydetail"))
        {
            if(activity.titleView != null)
            {
                activity.titleView.setText(activity.webView.getTitle());
            }
        }
        else if(activity.action != null && activity.action.equals("com.mivara.wanfantian.imagetxtdetail"))
        {
            if(activity.titleView != null)
            {
                if(!TextUtils.isEmpty(activity.title))
                {
                    activity.titleView.setText(activity.title);
                }
                else if(!TextUtils.isEmpty(activity.webView.getTitle()))
                {
                    activity.titleView.setText(activity.webView.getTitle());
                }
            }
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // activity.url is updated to every URL followed this way.
        view.loadUrl(url);
        activity.url = url;
        return false;
    }
    
    @Override
    public void onLoadResource(WebView view, String url)
    {
        super.onLoadResource(view, url);
        // Posting defers the image check to the view's UI queue, so it runs after this callback
        // returns.
        view.post(new WebViewImageCheckRunnable(this, url));
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        handler.cancel();
    }
}
