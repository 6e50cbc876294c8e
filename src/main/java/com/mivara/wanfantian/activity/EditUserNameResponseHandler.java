/*
 * Handles the reply to a username update from EditUserName. Loading closes first on both paths.
 * Status 1 toasts success and saves the submitted username under ParamKey.username, and the screen
 * stays open. Other statuses and transport failures toast the update failure text. A JSON parse
 * error is only printed.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class EditUserNameResponseHandler extends TextHttpResponseHandler {

    final EditUserName userNameActivity;
    /**
     * The name that was sent; it is stored locally only after the server returns status 1.
     */
    final String username;

    EditUserNameResponseHandler(EditUserName userNameActivity, String username) {
        this.userNameActivity = userNameActivity;
        this.username = username;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Dismissed before parsing, so the indicator closes even if the body is malformed.
        userNameActivity.dismissLoading();
        try {
            JSONObject object = new JSONObject(responseString);
            JSONObject jsonObject = object
                    .getJSONObject("response_params");
            int status = jsonObject.getInt("status");
            if (status == 1) {
                ToastUtil.showToast(userNameActivity,
                        R.string.update_success_text);
                ParamTable.putString(userNameActivity,
                        ParamTable.ParamKey.username, username);
            } else {
                ToastUtil.showToast(userNameActivity,
                        R.string.update_faiure_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable error) {
        userNameActivity.dismissLoading();
        ToastUtil.showToast(userNameActivity,
                R.string.update_faiure_text);
    }
}
