/*
 * When a view in the share dialog is tapped, marks the order detail page as needing a refresh. It
 * reloads nothing itself.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.view.ShareDialog;

/**
 * 点击后标记需要刷新
 * 
 */
class OrderDetailTapListener implements ShareDialog.CustomDialogListener {

	final OrderDetailAct activity;

	OrderDetailTapListener(OrderDetailAct activity) {
		this.activity = activity;
	}

	@Override
	public void onViewTap(View view) {
		activity.needRefresh = true;
	}

}
