/*
 * Runnable that requests a new layout pass of its HorizontalListView each time it runs, so a
 * relayout can be deferred by posting it.
 */
package com.mivara.wanfantian.widget;

class HorizontalListViewLayoutRunnable implements Runnable {
    final HorizontalListView listView;

    HorizontalListViewLayoutRunnable(HorizontalListView paramHorizontalListView) {
        this.listView = paramHorizontalListView;
    }

    public void run() {
        this.listView.requestLayout();
    }
}
