/*
 * Forwards a tap on a row's join button to joinCircle with the circle the row was bound to when
 * this listener was made.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.CircleInfo;

class JoinClickListener implements View.OnClickListener {
	final CircleJoinAdapter adapter;
	final CircleInfo item;

	JoinClickListener(CircleJoinAdapter adapter, CircleInfo item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		adapter.joinCircle(item);
	}
}
