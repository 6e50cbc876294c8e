/*
 * Marks the tapped row as selected by passing its list position to the activity's adapter; the
 * listener keeps no selection state of its own.
 */
package com.mivara.wanfantian.activity;

import android.view.View;
import android.widget.AdapterView;

class ContactSelectItemClickListener implements AdapterView.OnItemClickListener {
	final ContactSelect select;

	ContactSelectItemClickListener(ContactSelect _select) {
		select = _select;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		select.adapter.setSelectedPosition(arg2);
	}
}
