/*
 * Clearing the search box only empties its text and does not search.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class ClearTextClick implements View.OnClickListener {
    private final MySearch activity;

    ClearTextClick(final MySearch search) {
        this.activity = search;
    }

    @Override
    public void onClick(View v) {
        activity.searchEdit.setText("");
    }
}
