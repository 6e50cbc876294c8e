/*
 * Shows an unsubscribe screen whose one action button opens a confirmation dialog offering to call
 * the number in phoneNumber; the back button closes the screen.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.DialogUtils;

public class Unsubscribe extends BaseActivity implements View.OnClickListener{

	String phoneNumber = "13800000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsubscribe);
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(this);
		view.setVisibility(View.VISIBLE);
		TextView textadd = (TextView) findViewById(R.id.action_bar_title);
		textadd.setText("退订");
		
		findViewById(R.id.tv_btn1).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_btn1:
		 // phoneNumber fills the %s in the dialog text, and CallPhoneListener is passed in as the
		 // dialog's listener.
		 DialogUtils.showConfirmDialog (this, String.format("是否拨打电话%s?", phoneNumber), new CallPhoneListener(this));
			break;

		default:
			break;
		}
	}
}
