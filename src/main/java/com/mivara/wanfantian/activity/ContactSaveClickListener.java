/*
 * On click, passes the bound contact's id and the current name and phone text to the activity's
 * updateContact. The text is read at click time, so the latest edits are used, and it is passed as
 * typed, with no trimming or empty check here.
 */
package com.mivara.wanfantian.activity;

import android.view.View;
import android.widget.EditText;

import com.mivara.wanfantian.bean.ContactBean;

class ContactSaveClickListener implements View.OnClickListener {
	final ContactEditActivity activity;
	final ContactBean bean;
	final EditText nameEdit;
	final EditText phoneEdit;

	ContactSaveClickListener(ContactEditActivity _activity, ContactBean _bean,
			EditText _nameEdit, EditText _phoneEdit) {
		activity = _activity;
		bean = _bean;
		nameEdit = _nameEdit;
		phoneEdit = _phoneEdit;
	}

	@Override
	public void onClick(View v) {
		activity.updateContact(bean.getId(), nameEdit.getText()
				.toString(), phoneEdit.getText().toString());
	}
}
