/*
 * A DatePickerDialog for EditBabyInfoAct whose onStop is overridden to do nothing.
 */
package com.mivara.wanfantian.activity;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 重写时间选择后的监听
 */
class BabyInfoDatePickerDialog extends DatePickerDialog {

    final EditBabyInfoAct babyInfoActivity;

    BabyInfoDatePickerDialog(EditBabyInfoAct babyInfoActivity, Context context,
                             OnDateSetListener callBack, int year, int monthOfYear,
                             int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        this.babyInfoActivity = babyInfoActivity;
    }

    /**
     * Leaving out the super call skips DatePickerDialog's own onStop handling whenever the dialog
     * stops.
     */
    @Override
    protected void onStop() {
    }
}
