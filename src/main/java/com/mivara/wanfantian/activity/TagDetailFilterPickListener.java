/*
 * Applies a sort choice from the filter popup to whichever tab is active. It updates that tab's
 * index, sort mode and the button label, then reloads the fragments.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.view.FilterPopupWindow;

class TagDetailFilterPickListener implements FilterPopupWindow.ItemSelectListener {

	final TagDetailActivityEx activity;

	TagDetailFilterPickListener(TagDetailActivityEx activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int position) {
		String label = null;
		// Tab 0 offers three modes and tab 1 offers two. A position outside the switch keeps the
		// previous mode but still stores the index.
		if (activity.tabIndex == 0) {
			activity.sortIndex = position;
			switch (position) {
			case 0:
				activity.placeSortMode = "ticket";
				break;
			case 1:
				activity.placeSortMode = "hot";
				break;
			case 2:
				activity.placeSortMode = "close";
				break;
			default:
				break;
			}
			label = activity.sortLabelsAll.get(position);
		} else {
			activity.sortIndexShort = position;
			label = activity.sortLabelsShort.get(position);
			switch (position) {
			case 0:
				activity.ticketSortMode = "ticket";
				break;
			case 1:
				activity.ticketSortMode = "hot";
				break;
			default:
				break;
			}
		}
		activity.sortButton.setText(label);
		activity.updateFragments();
	}
}
