/*
 * Applies a tag chosen from the filter popup: it labels the category button, stores the tag as
 * selectedTag and reloads the fragments.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.view.FilterPopupWindow;

class TagDetailCityPickListener implements FilterPopupWindow.ItemSelectListener {

	final TagDetailActivityEx activity;

	TagDetailCityPickListener(TagDetailActivityEx activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int position) {
		// The position indexes the activity's tags list directly.
		TagInfo info = activity.tags.get(position);
		activity.categoryButton.setText(info.name + " ");
		activity.selectedTag = info;
		activity.updateFragments();
	}
}
