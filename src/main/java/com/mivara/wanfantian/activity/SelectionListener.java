/*
 * Keeps the select-all checkbox in sync with the adapter: the box is checked exactly when the
 * number of selected items equals the item count.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.adapter.MessageListAdapter;

class SelectionListener implements
        MessageListAdapter.OnSelectionChangedListener {
    private final MessageListAct activity;

    SelectionListener(final MessageListAct act) {
        this.activity = act;
    }

    @Override
    public void onSelectionChanged() {
        // With 5 items, 5 selected sets the flag and 4 clears it. An empty list, 0 of 0, counts as
        // all selected. The box is only written when the flag actually flips.
        if (activity.adapter.getSelectedItems().size() == activity.adapter.getCount()) {
            if (!activity.allChecked) {
                activity.allChecked = true;
                activity.selectAllBox.setChecked(activity.allChecked);
            }
        } else {
            if (activity.allChecked) {
                activity.allChecked = false;
                activity.selectAllBox.setChecked(activity.allChecked);
            }
        }
    }
}
