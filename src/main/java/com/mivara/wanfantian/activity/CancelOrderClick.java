/*
 * Offers an order cancellation dialog with a confirm button and a dismiss button.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.bean.CouponCode;
import com.mivara.wanfantian.untils.DialogUtils;

class CancelOrderClick implements View.OnClickListener {
    final OrderDetailAct activity;
    final CouponCode orderStatus;

    CancelOrderClick(final OrderDetailAct activity, final CouponCode orderStatus) {
        this.activity = activity;
        this.orderStatus = orderStatus;
    }

    @Override
    public void onClick(View v) {
        // Only status 0 opens the dialog. Any other status makes the click a no-op.
        if (orderStatus.status == 0) {
            // The dialog body is the activity's tips text.
            DialogUtils.showDialogWithButtons(activity, "提示",
                    activity.tips, "确定退订", new CancelOrderConfirmListener(this),
                    "取消退订", new CancelOrderDismissListener(this));
        }
    }

}
