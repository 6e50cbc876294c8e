/*
 * Records the selected pager page in the fragment's tabIndex. Pages 1 and 2 are recorded only when
 * the stored islogin flag is true; otherwise tabIndex keeps its previous value.
 */
package com.mivara.wanfantian.circle;

import android.support.v4.view.ViewPager;

import com.mivara.wanfantian.database.ParamTable;

class CouponPageChangeListener implements ViewPager.OnPageChangeListener {
    final CirclePagerFragment fragment;

    CouponPageChangeListener(CirclePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1 || position == 2) {
            if (!ParamTable.getBoolean(fragment.getActivity(), ParamTable.ParamKey.islogin, false)) {
                return;
            }
        }
        fragment.tabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
