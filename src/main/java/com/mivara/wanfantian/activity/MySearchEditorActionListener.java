/*
 * Runs a search on the edit box's text when the keyboard's search action fires.
 */
package com.mivara.wanfantian.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class MySearchEditorActionListener implements TextView.OnEditorActionListener {
    private final MySearch activity;

    MySearchEditorActionListener(final MySearch search) {
        this.activity = search;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.doSearch(activity.searchEdit.getText().toString(), true);
        }
        // Returns true for every action, not only search, so other editor actions are also
        // consumed.
        return true;
    }
}
