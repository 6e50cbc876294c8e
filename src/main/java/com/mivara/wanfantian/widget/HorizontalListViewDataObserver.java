/*
 * Reacts to adapter changes. onChanged only sets dataChanged, under the list view's monitor (the
 * same lock the gesture listener holds for nextX), while onInvalidated calls reset first. Both
 * then invalidate and request layout so the next layout pass applies the change.
 */
package com.mivara.wanfantian.widget;

import android.database.DataSetObserver;

class HorizontalListViewDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListViewDataObserver(HorizontalListView paramHorizontalListView) {
        this.listView = paramHorizontalListView;
    }

    public void onChanged() {
        synchronized (this.listView) {
            this.listView.dataChanged = true;
        }
        this.listView.invalidate();
        this.listView.requestLayout();
    }

    public void onInvalidated() {
        this.listView.reset();
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}
