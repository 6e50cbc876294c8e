/*
 * Confirming submits the back-pay request for the order's code and then closes the dialog.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class CancelOrderConfirmListener implements DialogInterface.OnClickListener {
    private final CancelOrderClick listener;

    CancelOrderConfirmListener(final CancelOrderClick listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Submitted before dismissing the dialog.
        listener.activity.submitBackPay(listener.orderStatus.code);
        dialog.dismiss();
    }

}
