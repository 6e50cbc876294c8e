/*
 * Lets the user enter a new user name and posts it with the stored uid to the profile update
 * endpoint. onCreate wires the back, clear and submit buttons to listener objects that each
 * receive this activity. submitUserName checks the field and sends the request, and the reply goes
 * to EditUserNameResponseHandler together with the submitted name.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserName extends BaseActivity {

    EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_username);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("修改用户名");
        View back = findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new EditUserNameBackListener(this));

        nameEdit = (EditText) findViewById(R.id.edt_username);
        findViewById(R.id.iv_clear).setOnClickListener(new EditUserNameClearListener(this));
        findViewById(R.id.btn_submit).setOnClickListener(new EditUserNameSaveListener(this));
    }

    /**
     * An empty field only shows a toast and sends nothing; otherwise the loading state starts
     * before the request is built, and the uid falls back to "0" when none is stored.
     */
    final void submitUserName() {
        String username = nameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(this, R.string.user_name_empty_text);
        } else {
            showLoading();
            JSONObject params = new JSONObject();
            try {
                params.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
                params.put("username", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.getInstance().postJson(this, "http://app-server.example/user/info/resetNew", params,
                    new EditUserNameResponseHandler(this, username));
        }
    }
}
