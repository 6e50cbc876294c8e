/*
 * When a phone number is present, asks the user to confirm calling it.
 */
package com.mivara.wanfantian.activity;

import android.text.TextUtils;
import android.view.View;

import com.mivara.wanfantian.untils.DialogUtils;

class CallPhoneClick implements View.OnClickListener {
    final OrderDetailAct activity;
    final String phone;

    CallPhoneClick(final OrderDetailAct activity, final String phone) {
        this.activity = activity;
        this.phone = phone;
    }


    @Override
    public void onClick(View v) {
        // An empty or null phone makes the click do nothing, so no dialog appears.
        if (!TextUtils.isEmpty(phone)) {
            DialogUtils.showConfirmDialog(activity,
                    String.format("是否拨打电话%s?", phone), new CallConfirmListener(this));
        }
    }
}
