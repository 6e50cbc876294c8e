/*
 * Updates the coupon detail screen on each countdown tick, without checking the message's content.
 * It redraws the remaining time and the button label. Once the countdown text reads "已结束", a
 * coupon with status 2 switches to type 1, and the countdown restarts toward the end time. Any
 * other status disables the button and stops the countdown. Every field it touches belongs to the
 * activity.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.wanfantian.R;

class CouponCountdownHandler extends Handler {
	final CouponDetailActivity activity;
	
	CouponCountdownHandler(CouponDetailActivity _activity){
		activity = _activity;
	}

	 @Override  
     public void handleMessage(Message msg) {  
		activity.timeView.setText(activity.couponBean.getCountdownText());
         
         if (!activity.couponBean.isQualified()) {
        	 activity.submitButton.setText("分享后获得抢购资格");
         } else if(activity.couponBean.getStatus() == 2) {
        	 activity.submitButton.setText(String.format("%s后开始", activity.couponBean.getCountdownText()));
         }

           if (activity.couponBean.getCountdownText().equals("已结束")) {
     		if (activity.couponBean.getStatus() == 2) {
     			// Type 1 makes the remaining time and the label below use the end time instead of
     			// the start time.
     			activity.type = 1;
     			activity.couponBean.setType(activity.type);
     			
     			// buttonType 1 shows the pay label; otherwise the label follows qualification, as
     			// at the top of this method.
     			if (activity.buttonType == 1) {
     				activity.submitButton.setText("付款");
				} else {
					if (activity.couponBean.isQualified()) {
						activity.submitButton.setText("抢");	
					} else {
						activity.submitButton.setText("分享后获得抢购资格");
					}
				}
     			
     			activity.submitButton.setBackgroundResource(R.drawable.shape_bg_btn);

     			activity.submitButton.setClickable(true);
     			activity.submitButton.setEnabled(true);
     			// 设置剩余时间
     			activity.couponBean.setRemaining(activity.formatCountdown(System
     					.currentTimeMillis(), activity.type == 1 ? activity.couponBean.getEndTime()
     					: activity.couponBean.getStartTime()));
     			// 显示时间标签
     			activity.timeLabelView.setText(activity.type == 1 ? "结束时间" : "开始时间");

     			activity.timeView.setText(activity.couponBean.getCountdownText());
     			// The timer stopped at the start time; it now counts down to the end time.
     			activity.startCountdown();
     		} else {
     			// Any status other than 2 at zero greys and disables the button, and stopping the
     			// countdown ends further ticks.
     			activity.submitButton.setBackgroundResource(R.drawable.shape_bg_btn_gr);
     			activity.submitButton.setText("已结束");

     			activity.submitButton.setClickable(false);
     			activity.submitButton.setEnabled(false);

     			activity.stopCountdown();
     		}

           } else {
     		// Only clickability is restored here; the enabled state is left as it was.
     		activity.submitButton.setClickable(true);
           }

     }  
};
