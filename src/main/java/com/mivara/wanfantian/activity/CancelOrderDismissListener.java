/*
 * The cancel-refund button only dismisses the dialog, leaving the order untouched.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class CancelOrderDismissListener implements DialogInterface.OnClickListener {

    private final CancelOrderClick listener;

    CancelOrderDismissListener(final CancelOrderClick cancelOrderClick) {
        this.listener = cancelOrderClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
