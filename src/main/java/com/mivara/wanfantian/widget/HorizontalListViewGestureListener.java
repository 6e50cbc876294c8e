/*
 * Translates GestureDetector callbacks for a HorizontalListView. Down and fling go straight to the
 * list view's own handlers. Scroll adds the horizontal distance to nextX and requests layout. A
 * confirmed single tap hit-tests the children and reports the one under the finger to the item
 * click listener and then the item selected listener.
 */
package com.mivara.wanfantian.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HorizontalListView listView;

    HorizontalListViewGestureListener(HorizontalListView paramHorizontalListView) {
        this.listView = paramHorizontalListView;
    }

    public boolean onDown(MotionEvent paramMotionEvent) {
        return this.listView.onDown(paramMotionEvent);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float paramFloat1, float paramFloat2) {
        return this.listView.onFling(e1, e2, paramFloat1, paramFloat2);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float paramFloat1, float paramFloat2) {
        // nextX is updated under the list view's monitor; the detector's distanceX is previous
        // minus current x, so a finger moving from 300 to 260 adds 40.
        synchronized (this.listView) {
            // The int cast drops fractional distance on every callback.
            this.listView.nextX = (this.listView.nextX + (int) paramFloat1);
        }
        this.listView.requestLayout();
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
        Rect frame = new Rect();
        // Children are tested in order and the first whose bounds contain the tap is reported; if
        // none does, the loop returns true at the end without calling anything.
        for (int i = 0; ; i++) {
            if (i < this.listView.getChildCount()) {
                View child = this.listView.getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                frame.set(left, child.getTop(),
                        right, child.getBottom());
                if (!frame.contains((int) paramMotionEvent.getX(),
                        (int) paramMotionEvent.getY()))
                    continue;
                if (this.listView.onItemClickListener != null)
                    this.listView.onItemClickListener.onItemClick(this.listView, child, 1 + (this.listView.leftViewIndex + i), this.listView.adapter.getItemId(1 + (this.listView.leftViewIndex + i)));
                // The selected listener runs after the click listener and only when one is set.
                if (this.listView.onItemSelectedListener == null)
                    break;
                this.listView.onItemSelectedListener.onItemSelected(this.listView, child, 1 + (this.listView.leftViewIndex + i), this.listView.adapter.getItemId(1 + (this.listView.leftViewIndex + i)));
                break;
            }
            return true;
        }
        return true;
    }
}
