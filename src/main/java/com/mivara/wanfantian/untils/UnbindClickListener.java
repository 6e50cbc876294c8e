/*
 * Confirm button of the unbind prompt. It resends the bind request with the "unbind" action, using
 * the phone, password, code and callback kept in the BindPhoneHandler, and then dismisses the
 * dialog.
 */
package com.mivara.wanfantian.untils;

import android.content.DialogInterface;

final class UnbindClickListener implements DialogInterface.OnClickListener {
		final BindPhoneHandler handler;

		UnbindClickListener(BindPhoneHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			UserApi.bindPhone(handler.activity, handler.phone, handler.password, handler.verifyCode,
					"unbind", handler.callback);
			dialog.dismiss();
		}
}
