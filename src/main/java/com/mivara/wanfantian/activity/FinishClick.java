/*
 * Closes the search activity when clicked.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class FinishClick implements View.OnClickListener {
    private final MySearch activity;
    FinishClick(final MySearch search) {
        this.activity = search;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
