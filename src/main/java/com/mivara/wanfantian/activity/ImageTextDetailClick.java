/*
 * Opens the web view activity to show the order's image-and-text detail, then records a statistics
 * event.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class ImageTextDetailClick implements View.OnClickListener {
    private final OrderDetailAct activity;
    private final String html;

    ImageTextDetailClick(final OrderDetailAct activity, final String html) {
        this.activity = activity;
        this.html = html;
    }

    @Override
    public void onClick(View v) {
        Intent intentWebView = new Intent(activity,
                WebViewActivity.class);
        // The web view is sent the custom action, a title and the raw html string as extras.
        intentWebView.setAction("com.mivara.wanfantian.imagetxtdetail");
        intentWebView.putExtra("title", "图文详情");
        intentWebView.putExtra("html", html);
        activity.startActivity(intentWebView);
        StatService.onEvent(activity, "10", "pass", 1);

    }

}
