/*
 * Registration screen. The send button requests a verification code for the phone number, and the
 * register button submits phone, password and code through UserApi; each runs only after local
 * checks and with a progress dialog shown. Whether the screen was opened with the sendBroadcast
 * action is recorded in onCreate and passed to UserApi.register.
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

/**
 * 注册界面.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEdit, passwordEdit, validateCodeEdit;
    /**
     * True when the screen was started with the sendBroadcast action; forwarded to
     * UserApi.register.
     */
    private boolean isSendBroadcast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        onPreLoad();
        Intent intent = getIntent();
        // A null action leaves the flag false.
        if (intent.getAction() != null && intent.getAction().equals("sendBroadcast")) {
            isSendBroadcast = true;
        }
    }

    @Override
    protected void onPreLoad() {
        TextView titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText("注册");
        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        usernameEdit = (EditText) findViewById(R.id.edt_username);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        validateCodeEdit = (EditText) findViewById(R.id.edt_ValidateCode);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every click but shown only by the send and register branches,
        // which hand it to their callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                Editable phoneNumber = usernameEdit.getText();
                // An empty number and any length other than exactly 11 characters are rejected
                // with separate toasts, so a 10-digit entry gets the format error and no code
                // request.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showToast(this, R.string.phone_num_empty_text);
                    break;
                }
                if (phoneNumber.length() != 11) {
                    ToastUtil.showToast(this, R.string.phone_num_error_text);
                    break;
                }
                progressDialog.setMessage(getString(R.string.send_message_text));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                UserApi.getVerifyCode(this, phoneNumber.toString(), 1, new RegisterProgressDismissListener(this, progressDialog));
                break;
            case R.id.btn_register:
                String username = usernameEdit.getText().toString();
                // Register checks the phone field first, then password and code together; either
                // of the last two empty gives the same toast and nothing is sent.
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.showToast(this, R.string.input_phone_text);
                    break;
                }
                Editable password = passwordEdit.getText();
                Editable code = validateCodeEdit.getText();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(this, R.string.password_empey_text);
                    break;
                }
                progressDialog.setMessage(getString(R.string.sending_msg_text));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                UserApi.register(this, username, password.toString(), code.toString(), isSendBroadcast, new RegisterProgressDismissCallback(this, progressDialog));
                break;
            default:
                break;
        }
    }
}
