/*
 * A history keyword click searches for the text of its own TextView, passing false, unlike the
 * button and keyboard paths, which pass true.
 */
package com.mivara.wanfantian.activity;

import android.view.View;
import android.widget.TextView;

class HistoryKeywordClick implements View.OnClickListener {

    private final MySearch activity;
    private final TextView keywordView;

    HistoryKeywordClick(final MySearch search, final TextView keywordView) {
        this.activity = search;
        this.keywordView = keywordView;
    }

    @Override
    public void onClick(View v) {
        activity.doSearch(keywordView.getText().toString(), false);
    }
}
