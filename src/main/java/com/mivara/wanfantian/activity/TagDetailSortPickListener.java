/*
 * Applies an age range picked from the popup. It updates the age label and index, maps the
 * position to ageMin and ageMax, then reloads the fragments.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.view.FilterPopupWindow;

/**
 * 列表年龄选择回调
 * 
 */
class TagDetailSortPickListener implements FilterPopupWindow.ItemSelectListener {

	final TagDetailActivityEx activity;

	TagDetailSortPickListener(TagDetailActivityEx activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int position) {
		String label = activity.ageLabels.get(position);
		activity.ageIndex = position;
		activity.ageButton.setText(label);

		// Positions 0 to 5 are consecutive bands, such as 1 to 3 for position 1, and position 6
		// spans 0 to 100. Other positions keep the previous range.
		switch (position) {
		case 0:
			activity.ageMin = 0;
			activity.ageMax = 1;
			break;
		case 1:
			activity.ageMin = 1;
			activity.ageMax = 3;
			break;
		case 2:
			activity.ageMin = 3;
			activity.ageMax = 5;
			break;
		case 3:
			activity.ageMin = 5;
			activity.ageMax = 7;
			break;
		case 4:
			activity.ageMin = 7;
			activity.ageMax = 12;
			break;
		case 5:
			activity.ageMin = 12;
			activity.ageMax = 100;
			break;
		case 6:
			activity.ageMin = 0;
			activity.ageMax = 100;
			break;
		default:
			break;
		}

		activity.updateFragments();
	}
}
