/*
 * Handles the reply to posting a comment from CommentStandNextAct, and both callbacks close the
 * loading indicator first. When status is "1" it returns RESULT_OK and finishes. If share is
 * checked, the result also carries the new pid, the posted text and any media URL. Any other
 * status shows a failure toast.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

class CommentStandResponseHandler extends TextHttpResponseHandler {

    final CommentStandNextAct activity;
    /**
     * Read only when a success arrives, so it returns the builder's text at that moment.
     */
    final StringBuilder contentBuilder;

    CommentStandResponseHandler(CommentStandNextAct outerThis, StringBuilder content) {
        activity = outerThis;
        contentBuilder = content;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String errorResponse, Throwable err) {
        activity.dismissLoading();
        try {
            // The error body is parsed as JSON so an error_msg from the server can be shown, with
            // the default failure text otherwise. Unparseable bodies fall to the catch.
            JSONObject data = new JSONObject( errorResponse );
            ToastUtil.showToast( activity,
                    JsonUtils.optString( data, "error_msg", "评论失败！" ) );
        } catch (Exception e) {
            // an unparseable error body shows the default failure toast
            ToastUtil.showToast( activity, "评论失败！" );
        }
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, String response) {
        activity.dismissLoading();

        try {
            JSONObject data = new JSONObject( response )
                    .getJSONObject( "response_params" );
            if (data.getString( "status" ).equals( "1" )) {
                ToastUtil.showToast( activity, "评论成功！" );
                Intent intent = new Intent();

                // With share unchecked, the result intent carries no extras.
                if (activity.shareCheckBox.isChecked()) {

                    intent.putExtra( "pid",
                            JsonUtils.optString( data, "pid", "" ) );
                    intent.putExtra( "content", contentBuilder.toString() );
                    // img is added only when a media URL exists.
                    if (activity.mediaUrl != null) {
                        intent.putExtra( "img", activity.mediaUrl );
                    }
                }
                activity.setResult( Activity.RESULT_OK, intent );
                activity.finish();
            } else {
                ToastUtil.showToast( activity, "评论失败！" );
            }
        } catch (JSONException e) {
            // A malformed success body is only logged: no toast is shown and the activity stays
            // open.
            e.printStackTrace();
        }
    }

}
