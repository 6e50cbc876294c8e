/*
 * Click listener that dismisses the dialog held in the given ShareDialog's dialog field whenever
 * the attached view is clicked.
 */
package com.mivara.wanfantian.view;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    DismissOnClickListener(ShareDialog shareDialog) {
        this.dialog = shareDialog;
    }
    public void onClick(View v) {
        this.dialog.dialog.dismiss();
    }
}
