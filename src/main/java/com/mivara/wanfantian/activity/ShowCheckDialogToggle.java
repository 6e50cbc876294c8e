/*
 * Saves the toggle's inverted state as the preference that controls whether the check dialog is
 * shown.
 */
package com.mivara.wanfantian.activity;

import android.widget.CompoundButton;

import com.mivara.wanfantian.database.ParamTable;

class ShowCheckDialogToggle implements CompoundButton.OnCheckedChangeListener {
    private final OrderDetailAct activity;

    ShowCheckDialogToggle(final OrderDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box stores false and unchecking it stores true, so a checked box means the
        // dialog is not shown.
        ParamTable
                .putBoolean(
                        activity,
                        ParamTable.ParamKey.isShowCheckDialog,
                        !isChecked);
    }

}
