/*
 * When the footer is pulled to refresh, the activity fetches hot search keywords again.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.widget.PullToRefreshView;

class MySearchRefreshListener implements PullToRefreshView.OnFooterRefreshListener {
    private final MySearch activity;

    MySearchRefreshListener(final MySearch search) {
        this.activity = search;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        activity.fetchHotPush();
    }
}
