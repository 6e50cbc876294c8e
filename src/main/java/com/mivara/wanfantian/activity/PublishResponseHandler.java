package com.mivara.wanfantian.activity;

import android.app.Activity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.untils.ToastUtil;

class PublishResponseHandler extends TextHttpResponseHandler {

    final CommentSendActivity activity;

    PublishResponseHandler(CommentSendActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        activity.dismissLoading();
        ToastUtil.showToast( activity, "发布失败！" );
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String response) {
        // Loading is dismissed before parsing, so it closes even when the body is malformed.
        activity.dismissLoading();

        try {
            JSONObject data = new JSONObject( response )
                    .getJSONObject( "response_params" );
            // Status is compared as the string "1"; a missing key throws and shows the failure
            // toast.
            if (data.getString( "status" ).equals( "1" )) {
                ToastUtil.showToast( activity, "发布成功！" );
                // RESULT_OK tells the caller a post was published.
                activity.setResult( Activity.RESULT_OK );
                activity.finish();

            } else {
                ToastUtil.showToast( activity, "发布失败！" );
            }
        } catch (JSONException e1) {
            // A malformed body is logged and reported to the user as a failure.
            e1.printStackTrace();
            ToastUtil.showToast( activity, "发布失败！" );
        }
    }
}
