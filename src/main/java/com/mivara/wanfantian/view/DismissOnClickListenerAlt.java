/*
 * Click listener that, on any click of its view, dismisses the dialog stored in the given
 * ShareDialog's dialog field.
 */
package com.mivara.wanfantian.view;

import android.view.View;

class DismissOnClickListenerAlt implements View.OnClickListener {
    final ShareDialog dialog;

    DismissOnClickListenerAlt(ShareDialog shareDialog) {
        this.dialog = shareDialog;
    }
    public void onClick(View v) {
        this.dialog.dialog.dismiss();
    }
}
