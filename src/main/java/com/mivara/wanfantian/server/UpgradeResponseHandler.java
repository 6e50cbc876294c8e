/*
 * Handles the version-check reply. It dismisses any loading dialog, reads response_params, stores
 * the APK url in AppUpgradeServer, and shows the upgrade dialog when the server's version_code is
 * newer. The toast flag decides whether up-to-date and parse-error messages appear. A failed
 * request does nothing.
 */
package com.mivara.wanfantian.server;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.common.lib.util.AppInfoUtil;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.UpgradeDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class UpgradeResponseHandler extends TextHttpResponseHandler {

    final Context context;

    final UpgradeDialog dialog;

    final boolean showLatestToast;

    UpgradeResponseHandler(Context context, UpgradeDialog dialog, boolean showLatestToast) {
        this.context = context;
        this.dialog = dialog;
        this.showLatestToast = showLatestToast;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        if (AppUpgradeServer.progressDialog != null && AppUpgradeServer.progressDialog.isShowing()) {
            AppUpgradeServer.progressDialog.dismiss();
        }
        try {
            JSONObject root = new JSONObject(responseBody);
            JSONObject responseParams = root.getJSONObject("response_params");
            // version_name is read and discarded; if it is missing, the call still throws and
            // lands in the catch.
            responseParams.getString("version_name");
            int versionCode = responseParams.getInt("version_code");
            // apkUrl is stored before the version comparison, even when no upgrade follows.
            AppUpgradeServer.apkUrl = responseParams.getString("packageurl");
            String msg = responseParams.getString("versioninfo");
            String strforceUpdate = responseParams.getString("old_update");
            // Only the exact string 1 in old_update makes the cancel button exit the app.
            final boolean isForceExit = strforceUpdate.equals("1") ? true : false;

            // Upgrades only when the server code is strictly higher than the value from AppInfoUtil.getVersionCode.
            if (AppInfoUtil.getVersionCode(context) < versionCode) {
                // Example: installed 12 and server 13 shows the dialog, while 13 against 13 takes
                // the else branch.
                dialog.setDialogListener(new UpgradeDialogListener(this, isForceExit));
                dialog.show();
                dialog.setMessage(msg);
            } else {
                if (showLatestToast) {
                    ToastUtil.showToast(context, R.string.alreay_new_version_text);
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON, or one missing any required field, lands here.
            e.printStackTrace();
            if (showLatestToast) {
                ToastUtil.showToast(context, R.string.net_error_text);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
    }

}
