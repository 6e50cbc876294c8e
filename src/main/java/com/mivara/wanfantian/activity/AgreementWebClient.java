/*
 * A WebViewClient that keeps its activity and overrides no callbacks, so the WebViewClient
 * defaults decide how pages and links load.
 */
package com.mivara.wanfantian.activity;

import android.webkit.WebViewClient;

/**
 * 链接点击打开
 * 
 */
class AgreementWebClient extends WebViewClient {

	final AgreementWebViewActivity activity;

	AgreementWebClient(AgreementWebViewActivity activity) {
		this.activity = activity;
	}

}
