/*
 * Click handler on the test screen that opens LogAct as a new activity.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

class TestLogClickListener implements View.OnClickListener {
	final TestAct activity;

	TestLogClickListener(TestAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LogAct.class);
		activity.startActivity(intent);
	}
}
