/*
 * Handles payment results posted to the order confirm screen. A message with what 1 carries the
 * raw result string, which AlipayResult parses into a status code; what 2 carries text shown after
 * a fixed prefix. On success the handler broadcasts a PaySuccessEvent, gives the activity a result
 * intent and notifies the server, each keyed by the order serial number.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.event.PaySuccessEvent;
import com.mivara.wanfantian.untils.AlipayResult;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

class ConfirmPayHandler extends Handler {
	/**
	 * orderInfo on this activity must be non-null when a success message arrives, since every
	 * success step reads its serial number.
	 */
	final ConfirmActivity1 activity;

	ConfirmPayHandler(ConfirmActivity1 activity) {
		this.activity = activity;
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

				EventBus.getDefault().post(
						new PaySuccessEvent(activity.orderInfo.getOrderSn()));

				Intent resultIntent = new Intent();
				resultIntent.putExtra("rid", activity.orderInfo.getOrderSn());
				resultIntent.putExtra("buttontype", 0);

				// The intent is only stored in an activity field, with the order serial as rid and
				// buttontype 0; this handler never sets the result itself.
				activity.resultIntent = resultIntent;


				activity.finish();
				// finish only schedules the close, so the activity's fields are still readable for
				// this call.
				activity.notifyServer(activity.orderInfo.getOrderSn());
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
