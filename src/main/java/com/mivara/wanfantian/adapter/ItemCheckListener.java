/*
 * Hands a checkbox click to the adapter's toggleSelection for the message bound to that row, so
 * its flag flips and the selection listener hears of it.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.Message2;

class ItemCheckListener implements View.OnClickListener {
	final MessageListAdapter adapter;
	final Message2 item;

	ItemCheckListener(MessageListAdapter adapter, Message2 item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void onClick(View v) {
		adapter.toggleSelection(this.item);
	}
}
