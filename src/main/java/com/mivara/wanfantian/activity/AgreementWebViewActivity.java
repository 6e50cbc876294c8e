/*
 * Shows the user agreement page in a web view inside a pull-to-refresh container, with a back
 * button that closes the screen through its own click listener. Page events and browser-chrome
 * events go to separate client objects that are handed this activity.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.WebViewEx;

public class AgreementWebViewActivity extends BaseActivity{

	private WebViewEx webView = null;
	private PullToRefreshView pullToRefreshView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setHeadEndber(false);
		pullToRefreshView.setFootEndber(false);
		webView = (WebViewEx) findViewById(R.id.webView1);
		TextView titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText("用户协议");
		View leftBtn = findViewById(R.id.btn_back);
		leftBtn.setOnClickListener(new CloseClickListener(this));
		leftBtn.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
        // Any cached copy is used, even a stale one, and the network is asked only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Caps the application cache at 50 * 1024 = 51200 bytes.
        webSettings.setAppCacheMaxSize(50 * 1024);
        webSettings.setAppCacheEnabled(true);
        // Enabled so the agreement page's scripts run inside the web view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new AgreementWebClient(this));
        webView.setWebChromeClient(new AgreementWebChromeClient(this));
	    webView.loadUrl("http://app.example/web/index/statement");
	}
}
