/*
 * Handles the reply to a sex update from EditUserInfo. On status 1 it stores the submitted value
 * under ParamKey.sex and relabels sexText. Any other status toasts the update failure text.
 * Loading is dismissed after the try block on the success path. onFailure reports through
 * handleResult with LoadState.ERROR and also toasts the failure text.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class EditUserInfoSexResponseHandler extends TextHttpResponseHandler {

    final EditUserInfo userInfoActivity;
    /**
     * The sex code that was sent; it is saved locally only after status 1.
     */
    final int sex;

    EditUserInfoSexResponseHandler(EditUserInfo userInfoActivity, int sex) {
        this.userInfoActivity = userInfoActivity;
        this.sex = sex;
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
        try {
            JSONObject object = new JSONObject(responseString);
            JSONObject jsonObject = object
                    .getJSONObject("response_params");
            int status = jsonObject.getInt("status");
            if (status == 1) {
                ToastUtil.showToast(
                        userInfoActivity,
                        R.string.update_success_text);
                ParamTable.putInt(userInfoActivity,
                        ParamTable.ParamKey.sex, sex);
                // 2 picks woman_text and any other value picks man_text, so 1 or 0 both show
                // man_text.
                userInfoActivity.sexText
                        .setText((sex == 2 ? userInfoActivity
                                .getString(R.string.woman_text)
                                : userInfoActivity
                                        .getString(R.string.man_text)));
            } else {
                ToastUtil.showToast(
                        userInfoActivity,
                        R.string.update_faiure_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the JSON-error path too, so loading always closes once a reply arrives.
        userInfoActivity.dismissLoading();
    }

    @Override
    public void onFailure(int statusCode,
            org.apache.http.Header[] headers, String responseString,
            Throwable error) {
        userInfoActivity.handleResult(LoadState.ERROR, statusCode);
        ToastUtil.showToast(userInfoActivity,
                R.string.update_faiure_text);
    }

}
