/*
 * Follows a CustomScrollView's scroll position until it stops. Each message compares getScrollY
 * with lastScrollY and, if they differ, stores the new value and posts another message through
 * scrollHandler 5 ms later. Every message, including the final one where the position has settled,
 * reports the current Y to onScrollListener.
 */
package com.mivara.wanfantian.widget;

import android.os.Handler;
import android.os.Message;

class CustomScrollViewHandler extends Handler {
    final CustomScrollView scrollView;

    CustomScrollViewHandler(CustomScrollView paramCustomScrollView) {
        this.scrollView = paramCustomScrollView;
    }

    public void handleMessage(Message paramMessage) {
        int i = this.scrollView.getScrollY();
        // Keep polling until the scroll position settles
        if (this.scrollView.lastScrollY != i) {
            this.scrollView.lastScrollY = i;
            Handler localHandler = this.scrollView.scrollHandler;
            this.scrollView.scrollHandler.sendMessageDelayed(localHandler.obtainMessage(), 5);
        }
        if (this.scrollView.onScrollListener != null)
            this.scrollView.onScrollListener.onScroll(i);
    }
}
