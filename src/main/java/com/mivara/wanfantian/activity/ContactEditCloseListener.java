/*
 * Click listener that closes the contact edit screen by finishing it, with no save.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class ContactEditCloseListener implements View.OnClickListener {
	final ContactEditActivity activity;

	ContactEditCloseListener(ContactEditActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
