/*
 * Chrome client for WebViewActivity that keeps the default JavaScript alerts and answers web file
 * inputs by opening a system chooser limited to images.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeClientImpl extends WebChromeClient
{
    final WebViewActivity activity;
    
    WebChromeClientImpl(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        return super.onJsAlert(view, url, message, result);
    }
    
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        // The callback is kept on the activity because the pick comes back later through
        // onActivityResult with request code 2. Returning true commits the app to calling the
        // callback.
        activity.filePathCallbackLollipop = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 2);
        return true;
    }
}
