/*
 * The search button runs a search on the current text of the edit box, passing true.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class MySearchButtonClick implements View.OnClickListener {

    private final MySearch activity;

    MySearchButtonClick(final MySearch search) {
        this.activity = search;
    }

    @Override
    public void onClick(View v) {
        activity.doSearch(activity.searchEdit.getText().toString(), true);
    }
}
