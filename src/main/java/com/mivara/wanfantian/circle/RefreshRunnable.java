/*
 * Starts the fragment's header refresh when run on the UI thread; it skips the refresh if
 * onCreateView has not yet set refreshView.
 */
package com.mivara.wanfantian.circle;

class RefreshRunnable implements Runnable {
    final CouponListFragment fragment;

    RefreshRunnable(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.refreshView != null) {
            fragment.refreshView.startHeaderRefresh();
        }
    }
}
