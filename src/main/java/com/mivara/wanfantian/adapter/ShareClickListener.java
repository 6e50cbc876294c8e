/*
 * Opens baby info editing through ActivityNavigator, passing the adapter's context, the value 2
 * and the item bound to the tapped row.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.untils.ActivityNavigator;

class ShareClickListener implements View.OnClickListener {
	final BabyAdapter listener;
	final BabyInfo item;

	ShareClickListener(BabyAdapter listener, BabyInfo item) {
		this.listener = listener;
		this.item = item;
	}

	public void onClick(View v) {
		ActivityNavigator.startEditBabyInfo(this.listener.context, 2, item);
	}
}
