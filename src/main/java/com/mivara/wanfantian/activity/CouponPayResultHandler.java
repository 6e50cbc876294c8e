/*
 * Handles payment result messages for the coupon detail screen. What 1 holds the raw Alipay
 * result, parsed by AlipayResult into a status code; what 2 holds text shown after a fixed prefix.
 * On success the handler clears the pay button state, reloads the view and reports the order
 * serial to the server.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.AlipayResult;
import com.mivara.wanfantian.untils.ToastUtil;

class CouponPayResultHandler extends Handler {
	final CouponDetailActivity activity;

	CouponPayResultHandler(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			AlipayResult payResult = new AlipayResult((String) msg.obj);
			// 支付结果码
			String resultStatus = payResult.resultStatus;
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtil.showToast(activity, R.string.pay_success_text);

				// buttonType 0 moves the button off its pay label, which the refresh that follows
				// redraws.
				activity.buttonType = 0;
				activity.refreshView.refresh();

				activity.notifyPaySuccess(activity.orderSn);
			} else {
				// 判断resultStatus 为非"9000"则代表可能支付失败
				// "8000"代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showToast(activity, R.string.paying_text);
				} else {
					// 其他值判断为支付失败
					ToastUtil.showToast(activity, R.string.pay_failure_text);
				}
			}
			break;
		case 2: {
			ToastUtil.showToast(activity, activity.getString(R.string.result_text)
					+ msg.obj);
			break;
		}
		default:
			break;
		}
	};
}
