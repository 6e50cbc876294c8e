/*
 * After the dialog is dismissed, builds the coupon share text from the activity's shareTitle and
 * shows the share UI.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class ShareDialogListener implements DialogInterface.OnClickListener {

    private final OrderDetailAct activity;

    ShareDialogListener(final OrderDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        // A null shareTitle is formatted as the text "null".
        String shareContent = String
                .format("我在玩翻天app上购买了%s，小伙伴们一起来玩吧。",
                        activity.shareTitle);
        activity.showCouponShare(shareContent);

    }
}
