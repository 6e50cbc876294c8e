/*
 * Stand-in for the Alipay SDK's PayTask, written for this build (the payment service can't be had
 * here): every payment comes back unpaid, as cancelled by the user
 * ("resultStatus={6001};memo={用户中途取消};result={}").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
