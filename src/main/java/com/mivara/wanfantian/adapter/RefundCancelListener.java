/*
 * Handles the refund dialog's cancel button by dismissing the dialog, which leaves the code's
 * status unchanged.
 */
package com.mivara.wanfantian.adapter;

import android.content.DialogInterface;

class RefundCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final RefundClickListener refundListener;

	RefundCancelListener(RefundClickListener refundListener) {
		this.refundListener = refundListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
