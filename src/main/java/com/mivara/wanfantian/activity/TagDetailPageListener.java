/*
 * Keeps the tab radio buttons, tabIndex and the sort button label in step with the swiped page.
 */
package com.mivara.wanfantian.activity;

import android.support.v4.view.ViewPager;

class TagDetailPageListener implements ViewPager.OnPageChangeListener {

	final TagDetailActivityEx activity;

	TagDetailPageListener(TagDetailActivityEx activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 is the place tab; every other position is treated as the ticket tab.
		if (position == 0) {
			activity.placeButton.setChecked(true);
			activity.tabIndex = 0;
			// Each tab remembers its own sort index, so the label shown matches that tab's last
			// choice.
			activity.sortButton.setText(activity.sortLabelsAll.get(activity.sortIndex));
		} else {
			activity.ticketButton.setChecked(true);
			activity.tabIndex = 1;
			activity.sortButton.setText(activity.sortLabelsShort.get(activity.sortIndexShort));
		}
	}
}
