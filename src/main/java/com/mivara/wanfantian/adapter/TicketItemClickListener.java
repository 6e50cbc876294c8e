/*
 * Opens the coupon detail screen for a ticket row's GameItem, passing its id, a fixed 1 and null,
 * through the owning TicketAdapter's context.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.untils.ActivityNavigator;

class TicketItemClickListener implements View.OnClickListener {

	final TicketAdapter adapter;
	final GameItem item;

	TicketItemClickListener(TicketAdapter adapter, GameItem item) {
		super();
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.startCouponDetail(adapter.context, item.id, 1, null);
	}

}
