/*
 * Forwards each ViewPager page selection to activity.switchTab with the page index; both scroll
 * callbacks are left empty.
 */
package com.mivara.wanfantian.activity;

import android.support.v4.view.ViewPager;

class DiscoverPageChangeListener implements ViewPager.OnPageChangeListener {
    final DisCoverActivity activity;

    DiscoverPageChangeListener(DisCoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        activity.switchTab(index);
    }
}
