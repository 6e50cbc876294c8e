/*
 * Resets a forgotten password in two steps: request a verification code for a phone number, then
 * submit the new password with that code. onClick handles both buttons, showing a ProgressDialog
 * and passing it to the UserApi callback so the callback can act on it when the call completes.
 * phoneNumber is not assigned in this class; until it holds text, the reset button only asks for a
 * phone number. fromBroadcast records whether the activity was started with the "sendBroadcast"
 * action and is forwarded to editPassword.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.untils.UserApi;

/**
 * Functions: 找回密码，发送验证码以及修改密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    String phoneNumber;
    private boolean fromBroadcast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpassword);
        onPreLoad();
        Intent intent = getIntent();
        // getAction is null for an explicit intent such as the one EditUserInfo starts, so
        // fromBroadcast stays false then.
        if (intent.getAction() != null && intent.getAction().equals("sendBroadcast")) {
            fromBroadcast = true;
        }
    }

    @Override
    protected void onPreLoad() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("忘记密码");
        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        phoneEdit = (EditText) findViewById(R.id.edt_username);//手机号
        passwordEdit = (EditText) findViewById(R.id.edt_password);//新密码
        codeEdit = (EditText) findViewById(R.id.edt_ValidateCode);//验证码

        findViewById(R.id.btn_send).setOnClickListener(this);//获取验证码
        findViewById(R.id.btn_register).setOnClickListener(this);//修改密码
    }

    @Override
    public void onClick(final View v) {
        // A new dialog is created on every click, back included, but it is shown only in the two
        // request branches.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_send:
                final Editable num = phoneEdit.getText();

                if (TextUtils.isEmpty(num)) {
                    ToastUtil.showToast(this, R.string.phone_num_empty_text);
                    break;
                } else if (num.length() != 11) {// 手机号位数不对的时候
                    ToastUtil.showToast(this, R.string.phone_num_error_text);
                    break;
                } else {// 发送验证码
                    progressDialog.setMessage(getString(R.string.send_message_text));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // The phone number, a fixed 0 argument and a callback holding the Editable and
                    // the shown dialog go to UserApi.
                    UserApi.getVerifyCode(this, num.toString(), 0,
                            new FindPasswordSuccessCallback(this, num, progressDialog));
                }
                break;
            case R.id.btn_register:
                if (TextUtils.isEmpty(phoneNumber)) {//电话号码没有，先提示电话号码
                    ToastUtil.showToast(this, R.string.input_phone_text);
                } else {//修改密码
                    Editable newPassword = passwordEdit.getText();
                    Editable code = codeEdit.getText();
                    // The new password and the code must both be non-empty; if either is empty,
                    // one shared toast is shown and no request is made.
                    if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(code)) {
                        ToastUtil.showToast(this, R.string.password_empey_text);
                        return;
                    } else {
                        progressDialog.setMessage(getString(R.string.sending_msg_text));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        UserApi.editPassword(this, phoneNumber, newPassword.toString(), code.toString(),
                                fromBroadcast, new FindPasswordFailureCallback(this, progressDialog));
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes on the action bar's home button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
