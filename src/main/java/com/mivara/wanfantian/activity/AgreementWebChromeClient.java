/*
 * Chrome client for AgreementWebViewActivity that hands JavaScript alerts straight to
 * WebChromeClient's default handling and adds no behaviour of its own.
 */
package com.mivara.wanfantian.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AgreementWebChromeClient extends WebChromeClient
{
    final AgreementWebViewActivity activity;
    
    AgreementWebChromeClient(AgreementWebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        return super.onJsAlert(view, url, message, result);
    }
}
