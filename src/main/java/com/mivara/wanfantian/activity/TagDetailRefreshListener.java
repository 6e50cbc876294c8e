/*
 * When the filter popup is dismissed, the activity's radio checks are cleared through
 * clearRadioChecks.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.view.FilterPopupWindow;

class TagDetailRefreshListener implements FilterPopupWindow.OnPopupDismissListener {
	final TagDetailActivityEx activity;

	TagDetailRefreshListener(TagDetailActivityEx activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.clearRadioChecks();
	}
}
