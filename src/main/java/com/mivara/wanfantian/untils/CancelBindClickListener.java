/*
 * Cancel button of the unbind prompt: it closes the dialog and reports the stored status code to
 * the binding handler's callback as a failure.
 */
package com.mivara.wanfantian.untils;

import android.content.DialogInterface;

final class CancelBindClickListener implements DialogInterface.OnClickListener {

		final BindPhoneHandler handler;
		final int failureCode;

		CancelBindClickListener(BindPhoneHandler handler, int failureCode) {
			this.handler = handler;
			this.failureCode = failureCode;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			handler.callback.onFailure(failureCode);
		}
}
