/*
 * Stand-in for the UnionPay SDK's PayActivity, written for this build (the payment service can't
 * be had here): it pays nothing and returns at once with extra pay_result "cancel".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("pay_result", "cancel");
		setResult(RESULT_OK, result);
		finish();
	}
}
