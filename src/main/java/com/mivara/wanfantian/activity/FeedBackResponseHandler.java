/*
 * Handles the reply to a feedback submission from FeedBackActivity. The server's message is
 * toasted for any status, and a status of exactly "1" also finishes the activity. Parse errors and
 * transport failures both go to handleResult with LoadState.ERROR and the HTTP status code.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FeedBackResponseHandler extends TextHttpResponseHandler {

    final FeedBackActivity feedBackActivity;

    FeedBackResponseHandler(FeedBackActivity feedBackActivity) {
        this.feedBackActivity = feedBackActivity;
    }

    @Override
    public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
        try {
            JSONObject object = new JSONObject(responseString);
            JSONObject jsonObject = object
                    .getJSONObject("response_params");
            // getString also turns a numeric 1 into "1", so both a string and an integer status
            // match; a missing status or message throws into the catch.
            if (jsonObject.getString("status").equals("1")) {
                ToastUtil.showToast(feedBackActivity,
                        jsonObject.getString("message"));
                feedBackActivity.finish();
            } else {
                ToastUtil.showToast(feedBackActivity,
                        jsonObject.getString("message"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            feedBackActivity.handleResult(LoadState.ERROR, statusCode);
        }

    }

    @Override
    public void onFailure(int statusCode,
            org.apache.http.Header[] headers, String responseString,
            Throwable error) {
        feedBackActivity
                .handleResult(LoadState.ERROR, statusCode);

    }

}
