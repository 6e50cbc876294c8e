/*
 * Opens the organizer detail screen using the activity's organizer id.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.ActivityNavigator;

class CopyOrderClick implements View.OnClickListener {
    private final OrderDetailAct activity;

    CopyOrderClick(final OrderDetailAct act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Reads the organizer at click time, so it must be set by then.
        ActivityNavigator.startOrganizerDetail(activity,
                activity.organizer.id);
    }

}
