/*
 * Lets a tap anywhere on a multi-select playmate row flip its checkbox. Setting the box fires the
 * row's checked-change listener, which stores the new state in the item.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.FriendInfo;

class ContainerClickListener implements View.OnClickListener {
	final PlaymatesAdapter adapter;
	final FriendInfo item;
	final PlaymatesAdapter.PlaymatesViewHolder holder;

	ContainerClickListener(PlaymatesAdapter adapter, FriendInfo item, PlaymatesAdapter.PlaymatesViewHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}

	public void onClick(View v) {
		if (item.checked) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
	}
}
