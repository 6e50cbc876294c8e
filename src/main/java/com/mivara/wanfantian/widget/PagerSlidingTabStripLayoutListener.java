/*
 * One-shot global layout callback. On the first layout after registration it unregisters itself,
 * copies the pager's current item into currentPosition, and scrolls the tab strip to that tab with
 * offset 0.
 */
package com.mivara.wanfantian.widget;

import android.view.ViewTreeObserver;

class PagerSlidingTabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTabStrip pagerTabStrip;

    PagerSlidingTabStripLayoutListener(PagerSlidingTabStrip paramPagerSlidingTabStrip) {
        this.pagerTabStrip = paramPagerSlidingTabStrip;
    }

    public void onGlobalLayout() {
        // Removed first, so later layout passes do not scroll the strip back to the current tab
        // again.
        this.pagerTabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.pagerTabStrip.currentPosition = this.pagerTabStrip.pager.getCurrentItem();
        this.pagerTabStrip.scrollToChild(this.pagerTabStrip.currentPosition, 0);
    }
}
