/*
 * Handles the server reply after a scanned code is submitted for use. The progress dialog closes
 * first. A status of 1 toasts the server message, or a default success text when there is none.
 * Any other status toasts the message or a default failure text. A parse exception toasts the
 * failure text. A network failure reports the error and finishes the activity instead of
 * restarting the preview.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class CaptureUseCodeResponseHandler extends TextHttpResponseHandler {

    final MainActivityCapture captureActivity;

    CaptureUseCodeResponseHandler(MainActivityCapture captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            captureActivity.dismissProgressDialog();
            JSONObject object = new JSONObject(responseString);
            JSONObject jsonObject = object.getJSONObject("response_params");
            // A reply without status reads as -1 and falls into the failure branch.
            int status = JsonUtils.optInt(jsonObject, "status", -1);
            if (status == 1) {
                ToastUtil.showToast(captureActivity, JsonUtils.optString(
                        jsonObject, "message",
                        captureActivity.getString(R.string.use_success_text)));
            } else {
                ToastUtil.showToast(captureActivity, JsonUtils.optString(
                        jsonObject, "message",
                        captureActivity.getString(R.string.use_failure_text)));
            }
        } catch (Exception e) {
            // Catches any exception, including a JSONException when the body is not JSON or lacks
            // response_params.
            ToastUtil.showToast(captureActivity, R.string.use_failure_text);
        }
        // The preview restarts also after a parse failure; a paused screen has no handler and
        // restarts on resume.
        if (captureActivity.captureHandler != null) {
            captureActivity.captureHandler.restartPreviewAndDecode();
        }

    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable error) {
        // The error is reported before finish, so the toast and error handling still run against a
        // live activity.
        captureActivity.handleError(LoadState.ERROR, statusCode);
        ToastUtil.showToast(captureActivity, R.string.net_error_text);
        captureActivity.finish();
    }

}
