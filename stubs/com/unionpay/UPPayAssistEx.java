/*
 * Stand-in for the UnionPay SDK's UPPayAssistEx, written for this build (the payment service can't
 * be had here): it starts the given pay activity for a result (request code 10) with the order's
 * transaction number and mode; the stand-in PayActivity answers "cancel".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
