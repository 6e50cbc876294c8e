/*
 * Checks a birthday picked in the date dialog against the supplied calendar and rejects any date
 * later than it with a toast. An accepted date is stored on the activity as year, 1-based month
 * and day, and is shown in the birth view.
 */
package com.mivara.wanfantian.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.Calendar;

class BabyBirthdayDateListener implements DatePickerDialog.OnDateSetListener {
    final EditBabyInfoAct activity;
    final Calendar calendar;

    BabyBirthdayDateListener(EditBabyInfoAct activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The checks run field by field: a later year fails, then a later month in the same year,
        // then a later day in the same month. For example, with the calendar at month 5 day 10 of
        // year Y, picking month 5 day 11 of Y fails the day test, while month 4 day 30 of Y passes
        // all three.
        if (year > calendar.get(Calendar.YEAR)) {

            ToastUtil.show(activity, R.string.input_right_birth_text);
        } else if (year == calendar.get(Calendar.YEAR)
                && (monthOfYear + 1) > (calendar.get(Calendar.MONTH) + 1)) {

            ToastUtil.show(activity, R.string.input_right_birth_text);
        } else if (year == calendar.get(Calendar.YEAR)
                && (monthOfYear + 1) == (calendar.get(Calendar.MONTH) + 1)
                && dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {

            ToastUtil.show(activity, R.string.input_right_birth_text);
        } else {

            // The picker's month is 0-based, so it is shifted before storing and display;
            // monthOfYear 0 is stored as 1 and shown as "01".
            activity.birthYear = year;
            activity.birthMonth = monthOfYear + 1;
            activity.birthDay = dayOfMonth;
            activity.birthView.setText(String.format("%04d年%02d月%02d日",
                    year, monthOfYear + 1, dayOfMonth));

        }
    }
}
