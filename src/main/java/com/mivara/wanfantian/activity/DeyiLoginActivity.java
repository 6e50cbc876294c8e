/*
 * Login screen that reads a username and password and sends them to UserApi.loginLocalDeyi behind
 * a modal progress dialog. The result goes to a LoginResultCallback. The action of the launching
 * intent is kept in intentAction and forwarded to the login call. When it is set, the
 * password-recovery and registration screens are started with the fixed action "sendBroadcast".
 * Both screens use request code 101, and when either returns result code 100 this screen closes
 * too.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.untils.UserApi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DeyiLoginActivity extends BaseActivity implements View.OnClickListener  {
	private EditText usernameEdit;
	private EditText passwordEdit;
	/**
	 * Stays null unless the launching intent carried an action; onCreate fills it after onPreLoad,
	 * and only onClick reads it.
	 */
	private String intentAction = null;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deyi_login);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		onPreLoad();
		Intent intent = getIntent();
		if (intent.getAction() != null) {
			intentAction = intent.getAction();
		}
	}

	@Override
	protected void onPreLoad() {
		((TextView) findViewById(R.id.action_bar_title)).setText("登录");

		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		usernameEdit = (EditText) findViewById(R.id.edt_username);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);

	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 101 is the request code onClick uses for both FindPasswordActivity and RegisterActivity;
		// result code 100 from either closes this screen, and any other result leaves it open.
		case 101:
			if (resultCode == 100) {
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			Editable username = usernameEdit.getText();
			Editable password = passwordEdit.getText();
			// TextUtils.isEmpty treats null and zero length as empty, so a lone space still
			// passes; if either field is empty only the toast is shown.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.loging_text));
				// Touching outside cannot dismiss the dialog; the dialog is handed to the callback
				// together with this activity.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				UserApi.loginLocalDeyi(this, username.toString(), password.toString(), intentAction, new LoginResultCallback(this, progressDialog));
			} else {
				ToastUtil.showToast(this, R.string.empty_text);
			}
			break;
		case R.id.btn_findpassword:
			intent.setClass(this, FindPasswordActivity.class);
			// The child gets an action only when this screen was itself launched with one, and it
			// receives the fixed string rather than the original action value.
			if (intentAction != null) {
				intent.setAction("sendBroadcast");
			}
			startActivityForResult(intent, 101);
			break;
		case R.id.btn_register:
			intent.setClass(this, RegisterActivity.class);
			if (intentAction != null) {
				intent.setAction("sendBroadcast");
			}
			startActivityForResult(intent, 101);
			break;
		}

	}

	

}
