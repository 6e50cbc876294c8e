/*
 * Recomputes the submit button's text, background and clickability from the coupon detail
 * activity's state fields whenever a message arrives; the message itself is ignored. togetherState
 * 2 is checked first, then newUserState 1, then the sale countdown. While saleState is 2 and time
 * remains, the button shows how long until the start. When remainingText reaches "已结束", a pending
 * sale switches to saleState 1 with a new countdown to endTime, and a sale already in any other
 * state shows as ended and stops the countdown.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.TimeCounter;

class CouponDetailButtonHandler extends Handler {
    final CouponDetailExActivity activity;

    CouponDetailButtonHandler(CouponDetailExActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // Under togetherState 2 the button offers a phone call only when the organizer has a
        // phone; otherwise it says purchase is not offered, and its enabled state is left
        // unchanged.
        if (activity.togetherState == 2) {
            if (activity.detail != null && activity.detail.organizer != null
                    && !TextUtils.isEmpty(activity.detail.organizer.phone)) {
                activity.submitButton.setText("电话咨询");
                activity.submitButton.setEnabled(true);
                activity.submitButton
                        .setBackgroundResource(R.drawable.shape_bg_btn_with_no_radious);
            } else {
                activity.submitButton.setText("暂不提供购买");
                activity.submitButton
                        .setBackgroundResource(R.drawable.btn_dark_enable);
            }
        } else {
            if (activity.newUserState == 1) {
                activity.submitButton.setText("新用户专享");
                activity.submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
            } else {
                // The start countdown is shown only while saleState is 2, time remains and
                // shareState is not 2; with shareState 2 the flow falls through and the button
                // just becomes clickable.
                if (activity.saleState == 2 && !"已结束".equals(activity.remainingText)
                        && activity.shareState != 2) {
                    activity.submitButton.setText(String.format("%s后开始",
                            activity.remainingText));
                    activity.submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
                } else {
                    if ("已结束".equals(activity.remainingText)) {
                        // The start countdown has run out, so the sale flips to saleState 1 and
                        // the button is enabled. Its label depends on shareState: 1 gives the
                        // plain grab text, any other value asks the user to share first. saleState
                        // was just set to 1, so remainingText is recomputed against endTime.
                        if (activity.saleState == 2) {
                            activity.saleState = 1;
                            activity.submitButton.setText(activity.shareState == 1 ? "抢"
                                    : "分享后获得抢购资格");
                            activity.submitButton.setBackgroundResource(R.drawable.shape_bg_btn_with_no_radious);
                            activity.submitButton.setClickable(true);
                            activity.submitButton.setEnabled(true);
                            activity.remainingText = activity.formatRemaining(
                                    TimeCounter.getInstance().getCurrentTime(), activity.saleState == 1 ? activity.detail.endTime
                                            : activity.detail.startTime);
                        } else {
                            // With saleState other than 2, "已结束" ends the sale: the button is
                            // greyed out, made unclickable and the countdown is stopped.
                            activity.submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
                            activity.submitButton.setText("已结束");
                            activity.submitButton.setClickable(false);
                            activity.stopCountdown();
                        }
                    } else {
                        // In mid-countdown, without a label change, only clickability is restored.
                        activity.submitButton.setClickable(true);
                    }
                }
            }
        }

    }
}
