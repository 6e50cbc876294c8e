/*
 * Opens WebViewActivity with a dedicated action string, the title 图文详情 and the coupon's HTML under
 * "html", then logs a StatService event. The HTML is captured when the listener is created.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

/**
 * 图文详情监听器
 */
class ImageTextDetailClickListener implements View.OnClickListener {
    final CouponDetailExActivity activity;
    final String html;

    ImageTextDetailClickListener(CouponDetailExActivity activity, String html) {
        this.activity = activity;
        this.html = html;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.setAction("com.mivara.wanfantian.imagetxtdetail");
        i.putExtra("title", "图文详情");
        i.putExtra("html", html);
        activity.startActivity(i);
        StatService.onEvent(activity, "10", "pass", 1);
    }
}
