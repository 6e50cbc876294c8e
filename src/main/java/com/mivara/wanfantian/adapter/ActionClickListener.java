/*
 * Forwards a tap on an order row's action button to the adapter's listener, with the row position
 * captured when bound.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final OrderListAdapter adapter;
	final int position;

	ActionClickListener(OrderListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		adapter.listener.onAction(position, v);
	}
}
