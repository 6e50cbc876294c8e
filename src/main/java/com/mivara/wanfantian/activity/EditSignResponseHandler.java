/*
 * Handles the reply to a signature update from EditSignActivity. Loading closes first on both
 * paths. Status 1 saves the submitted signText under userSign in ParamTable and finishes the
 * activity. Any other status shows the update failure text and keeps the screen open for another
 * try. A JSON parse error is only printed, with no toast.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class EditSignResponseHandler extends TextHttpResponseHandler {

    final EditSignActivity signActivity;
    /**
     * The text that was sent; it is stored locally only after the server confirms with status 1.
     */
    final String signText;

    EditSignResponseHandler(EditSignActivity signActivity, String signText) {
        this.signActivity = signActivity;
        this.signText = signText;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Dismissed before parsing, so the indicator also closes when the body cannot be parsed.
        signActivity.dismissLoading();
        try {
            JSONObject object = new JSONObject(responseString);
            JSONObject jsonObject = object
                    .getJSONObject("response_params");
            int status = jsonObject.getInt("status");
            if (status == 1) {
                ToastUtil.showToast(signActivity,
                        R.string.update_success_text);
                ParamTable.putString(signActivity,
                        ParamTable.ParamKey.userSign, signText);
                signActivity.finish();
            } else {
                ToastUtil.showToast(signActivity,
                        R.string.update_faiure_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable error) {
        signActivity.dismissLoading();
        ToastUtil.showToast(signActivity,
                R.string.update_faiure_text);
    }

}
