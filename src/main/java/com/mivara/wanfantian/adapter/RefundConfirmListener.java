/*
 * When the refund is confirmed, dismisses the dialog and asks the hosting activity to request the
 * refund for this code through requestBackPay.
 */
package com.mivara.wanfantian.adapter;

import android.content.DialogInterface;

class RefundConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	final RefundClickListener refundListener;

	RefundConfirmListener(RefundClickListener refundListener) {
		this.refundListener = refundListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		refundListener.adapter.activity.requestBackPay(refundListener.item.code);
	}

}
