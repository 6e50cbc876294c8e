/*
 * Runs the blocking Alipay pay call for the given order string on a worker thread, then posts the
 * result as what 1 to the activity's updateHandler, so the result is handled on that handler's
 * thread.
 */
package com.mivara.wanfantian.activity;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayRunnable2 implements Runnable {
	final CouponPayResponseHandler outer;
	final String payInfo;
	
	PayRunnable2(CouponPayResponseHandler _outer, String _payInfo){
		outer = _outer;
		payInfo = _payInfo;
	}

	@Override
	public void run() {
		// 构造PayTask 对象
		PayTask alipay = new PayTask(outer.activity);
		// 调用支付接口，获取支付结果
		String result = alipay.pay(payInfo);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		outer.activity.updateHandler.sendMessage(msg);
	}
}
