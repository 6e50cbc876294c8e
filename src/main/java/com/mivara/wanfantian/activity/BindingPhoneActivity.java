/*
 * Binds a phone number to the account in two steps. A send-code click checks the typed number and
 * asks for a verification code. A register click sends the stored phone, the password and the code
 * to the bind request. Each network step shows a progress dialog that cannot be dismissed by
 * touching outside it, and passes that dialog to its response handler.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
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

public class BindingPhoneActivity extends BaseActivity  implements View.OnClickListener {

	private EditText phoneEdit = null;
	private EditText passwordEdit = null;
	private EditText codeEdit = null;
	/**
	 * The number that the bind request uses. The register branch refuses to go on while it is null
	 * or empty.
	 */
	String phone ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindingphone);
		onPreLoad();
		
	}

	@Override
	protected void onPreLoad() {
		TextView titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText("绑定手机");
		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		phoneEdit = (EditText) findViewById(R.id.edt_username);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		codeEdit = (EditText) findViewById(R.id.edt_ValidateCode);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new dialog is created on each click, and each request branch hands it to its own
		// response handler.
		final ProgressDialog dialog = new ProgressDialog(this);
        switch (v.getId()) {
            case R.id.btn_back:
            	finish();
            break;
            case R.id.btn_send:
            	Editable eable = phoneEdit.getText();
                if (TextUtils.isEmpty(eable)) {
                    ToastUtil.showToast(this, R.string.phone_num_empty_text);
                    break;
                }
                // Only the length is checked: any 11 characters pass, and no digit check is made.
                if (eable.length() != 11) {
                    ToastUtil.showToast(this, R.string.phone_num_error_text);
                    break;
                }
                dialog.setMessage(getString(R.string.send_message_text));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The raw Editable is handed to the handler together with the dialog. The 0
                // argument is passed through to the verify-code request as is.
                UserApi.getVerifyCode(this, eable.toString(), 0, new SendCodeResponseHandler(this, eable, dialog));
            	break;
            case R.id.btn_register:
            	// This checks the phone field, not the text box, so the box alone does not let the
            	// register step go on.
            	if (TextUtils.isEmpty(phone)){
            		ToastUtil.showToast(this, R.string.input_phone_text);
            		break;
            	}
            	Editable eab = passwordEdit.getText();
				Editable editable = codeEdit.getText();
				// An empty password or an empty code shows the same password-empty message.
				if (TextUtils.isEmpty(eab)
						|| TextUtils.isEmpty(editable)) {
					ToastUtil.showToast(this,
							R.string.password_empey_text);
					break;
				}
				dialog.setMessage(getString(R.string.sending_msg_text));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				UserApi.bindPhone(this, phone, eab.toString(), editable.toString(), "bind", new BindPhoneResponseHandler(this,dialog));
				break;
            default:
                break;
        }
		
	}

}
