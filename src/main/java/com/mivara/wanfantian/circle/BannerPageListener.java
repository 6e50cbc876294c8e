/*
 * Keeps the home fragment's banner indicator and its stored current page in step with the banner
 * pager; only page selection is handled, and scroll events are ignored.
 */
package com.mivara.wanfantian.circle;

import android.support.v4.view.ViewPager;

class  BannerPageListener extends Object  implements ViewPager.OnPageChangeListener {

    final HomeFragment fragment;

     BannerPageListener(HomeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public void onPageSelected(int i) {
        fragment.indicator.setSeletion(i);
        fragment.currentPage = i;
    }
}
