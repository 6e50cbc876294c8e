/*
 * Handles the reply to an avatar upload from EditUserInfo. On status 1 it reads the new image url,
 * saves it under the avatar key and loads it into avatarImage through the ImageLoader singleton.
 * Another status toasts the upload failure text. onFailure hands the status code to handleResult
 * with LoadState.ERROR.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class EditUserInfoAvatarResponseHandler extends TextHttpResponseHandler {

    final EditUserInfo userInfoActivity;

    EditUserInfoAvatarResponseHandler(EditUserInfo userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
        try {
            JSONObject object = new JSONObject(responseString);
            JSONObject jsonObject = object
                    .getJSONObject("response_params");
            int status = jsonObject.getInt("status");
            if (status == 1) {
                ToastUtil.showToast(userInfoActivity,
                        R.string.upload_success_text);
                // A reply without url falls back to the given default, which is stored and
                // displayed as is.
                String avatar = JsonUtils.optString(jsonObject, "url", "");
                ParamTable.putString(userInfoActivity, ParamTable.ParamKey.avatar,
                        avatar);
                ImageLoader.getInstance().displayImage(avatar,
                        userInfoActivity.avatarImage);
            } else {
                ToastUtil.showToast(userInfoActivity,
                        R.string.upload_failure_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try block, so loading also closes after a JSONException.
        userInfoActivity.dismissLoading();
    }

    @Override
    public void onFailure(int statusCode,
            org.apache.http.Header[] headers, String responseString,
            Throwable throwable) {
        // No toast here; the failure is reported only through handleResult.
        userInfoActivity.handleResult(LoadState.ERROR, statusCode);
    }


}
