/*
 * Copies a playmate row checkbox's new state into its FriendInfo, which getCheckedUserIds later
 * reads to build the selection.
 */
package com.mivara.wanfantian.adapter;

import android.widget.CompoundButton;

import com.mivara.wanfantian.bean.FriendInfo;

class PlaymateCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PlaymatesAdapter adapter;
	final FriendInfo item;

	PlaymateCheckListener(PlaymatesAdapter adapter, FriendInfo item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		item.checked = isChecked;
	}
}
