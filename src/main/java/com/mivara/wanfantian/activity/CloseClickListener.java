/*
 * Closes the agreement web view activity when clicked.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    private final AgreementWebViewActivity activity;

    CloseClickListener(final AgreementWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }
}
