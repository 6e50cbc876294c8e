/*
 * Back button handler for the order list: a click just finishes the activity and closes that
 * screen.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

/**
 * 返回事件
 * 
 */
class OrderListBackListener implements View.OnClickListener {

	final OrderListActivity activity;

	OrderListBackListener(OrderListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}

}
