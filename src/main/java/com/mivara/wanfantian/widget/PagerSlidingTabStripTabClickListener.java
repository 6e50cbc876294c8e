/*
 * Click handler bound to one tab index; a click sets the strip's ViewPager to that page.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

class PagerSlidingTabStripTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    /**
     * Fixed at construction, so tabs rebuilt in a different order need new listeners.
     */
    final int index;

    PagerSlidingTabStripTabClickListener(PagerSlidingTabStrip paramPagerSlidingTabStrip, int paramInt) {
        this.strip = paramPagerSlidingTabStrip;
        this.index = paramInt;
    }

    public void onClick(View paramView) {
        this.strip.pager.setCurrentItem(this.index);
    }
}
