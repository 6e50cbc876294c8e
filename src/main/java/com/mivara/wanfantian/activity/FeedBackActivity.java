/*
 * Collects a contact phone and a feedback message and posts them as JSON, with the reply handled
 * by FeedBackResponseHandler. The submit and back buttons both route through onClick.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Functions : 意见反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("意见反馈");
        View back = findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        View submit = findViewById(R.id.btn_submit);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
    }


    /**
     * 提交信息
     */
    private void submitFeedback() throws JSONException {
        // The uid is added only when the islogin flag is stored as true, so anonymous feedback
        // carries just phone and message; both are sent as typed, empty strings included.
        JSONObject json = new JSONObject();
        boolean isLogin = ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false);
        if (isLogin) {
            String uid = ParamTable.getString(this, ParamTable.ParamKey.UID, "0");
            json.put("uid", uid);
        }
        json.put("phone", ((EditText) findViewById(R.id.edt_title)).getText().toString());
        json.put("message", ((EditText) findViewById(R.id.edt_content)).getText().toString());

        // No loading state is shown here; the request goes straight out with this activity as
        // context.
        ApiClient.getInstance().postJson(this, "http://app-server.example/application/index/feedback", json,
                new FeedBackResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                try {
                    // A JSONException from a failed put stops submitFeedback before the request is
                    // sent, and it is only logged here.
                    submitFeedback();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_back: {
                finish();
                break;
            }
        }
    }
}
