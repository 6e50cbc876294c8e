/*
 * Scrolls the fragment's banner pager, with animation, to its stored current page whenever a
 * message arrives, whatever the message holds.
 */
package com.mivara.wanfantian.circle;

import android.os.Handler;
import android.os.Message;

class  PageHandler extends  Handler{

    final HomeFragment fragment;

     PageHandler(HomeFragment fragment) {
         super();
          this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.headPager.setCurrentItem(fragment.currentPage, true);
    }

}
