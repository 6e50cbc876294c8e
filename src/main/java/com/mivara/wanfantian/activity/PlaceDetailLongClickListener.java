/*
 * Consumes long presses on the place detail view by returning true, so no further long-click
 * handling runs.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

/**
 * 长按监听事件，拦截事件
 * 
 */
class PlaceDetailLongClickListener implements View.OnLongClickListener {

	final PlaceDetailExActivity activity;

	PlaceDetailLongClickListener(PlaceDetailExActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		return true;
	}

}
