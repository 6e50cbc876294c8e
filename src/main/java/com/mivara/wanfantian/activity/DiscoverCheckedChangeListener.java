/*
 * Maps the radio group's two tabs onto activity.sortType, "location" for the place tab and
 * "coupon" for the ticket tab. refreshTabs is called only when the value actually changes, and
 * other ids are ignored.
 */
package com.mivara.wanfantian.activity;

import android.widget.RadioGroup;

import com.mivara.wanfantian.R;

class DiscoverCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DisCoverActivity activity;

    DiscoverCheckedChangeListener(DisCoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.tag_place:
                // Checking the tab already in effect leaves sortType alone and skips refreshTabs.
                if (!"location".equals(activity.sortType)) {
                    activity.sortType = "location";
                    activity.refreshTabs();
                }
                break;
            case R.id.tag_ticket:
                if (!"coupon".equals(activity.sortType)) {
                    activity.sortType = "coupon";
                    activity.refreshTabs();
                }
                break;

            default:
                break;
        }

    }
}
