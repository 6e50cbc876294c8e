/*
 * Click listener on the guide pager that opens MainActivity and then finishes the guide. It builds
 * the Intent with the adapter's activity as context and starts it through guideActivity.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

class GuideEnterClickListener implements View.OnClickListener {

    final GuideActivity.GuidePagerAdapter guideEntry;

    GuideEnterClickListener(GuideActivity.GuidePagerAdapter guideEntry) {
        this.guideEntry = guideEntry;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(guideEntry.activity, MainActivity.class);
        guideEntry.guideActivity.startActivity(intent);
        guideEntry.activity.finish();
    }
}
