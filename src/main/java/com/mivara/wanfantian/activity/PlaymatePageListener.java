/*
 * Keeps the tab radio buttons in step with the pager by recording the selected page index on the
 * activity and checking the matching radio button.
 */
package com.mivara.wanfantian.activity;

import android.support.v4.view.ViewPager;

class PlaymatePageListener implements ViewPager.OnPageChangeListener {
    private final MyPlaymatesActivity activity;

    PlaymatePageListener(final MyPlaymatesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        // The index is stored before the switch, so even an unmatched page still updates
        // currentIndex.
        activity.currentPage = index;
        switch (activity.currentPage) {
            // Pages map in a fixed order: 0 is concern, 1 is friends and 2 is fans.
            case 0:
                activity.concernButton.setChecked(true);
                break;
            case 1:
                activity.friendsButton.setChecked(true);
                break;
            case 2:
                activity.fansButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
