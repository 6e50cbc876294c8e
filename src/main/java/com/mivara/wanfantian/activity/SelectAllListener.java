/*
 * Toggles the select-all control between selecting every adapter item and clearing the selection,
 * keeping the checkbox and the activity's allChecked flag in step.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class SelectAllListener implements View.OnClickListener {

    private final MessageListAct activity;

    SelectAllListener(final MessageListAct act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen by the shared allChecked flag rather than the box's own state, so
        // both branches set the box explicitly.
        if (activity.allChecked) {
            activity.adapter.clearSelection();
            activity.selectAllBox.setChecked(false);
            activity.allChecked = false;
        } else {
            activity.adapter.selectAll();
            activity.selectAllBox.setChecked(true);
            activity.allChecked = true;
        }
    }

}
