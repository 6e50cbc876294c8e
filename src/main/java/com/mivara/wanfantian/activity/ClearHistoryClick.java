/*
 * Clears search history from storage, the in-memory list and the displayed layout.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.database.SearchHistoryDao;

class ClearHistoryClick implements View.OnClickListener {
    private final MySearch activity;
    ClearHistoryClick(final MySearch search) {
        this.activity = search;
    }

    @Override
    public void onClick(View v) {
        // The stored history is removed first, so a reload afterwards finds nothing to bring back.
        SearchHistoryDao.clearSearchHistory(activity);
        activity.historyList.clear();
        activity.historyLayout.removeAllViews();
    }
}
