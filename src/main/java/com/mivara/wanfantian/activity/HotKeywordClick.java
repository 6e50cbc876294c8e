/*
 * A hot keyword click searches for the text of its TextView, passing false, in the same way as
 * history keywords.
 */
package com.mivara.wanfantian.activity;

import android.view.View;
import android.widget.TextView;

class HotKeywordClick implements View.OnClickListener {
    private final MySearch activity;
    private final TextView keywordView;

    HotKeywordClick(final MySearch search, final TextView keywordView) {
        this.activity = search;
        this.keywordView = keywordView;
    }

    @Override
    public void onClick(View v) {
        activity.doSearch(keywordView.getText().toString(), false);
    }
}
