/*
 * Runs when the delete confirmation is accepted. It closes the dialog and, if the activity has a
 * baby loaded, posts a delete request carrying the user id, act "del" and the baby's id. The reply
 * is handled by BabyDeleteResponseHandler, which reaches the activity through this listener.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class BabyDeleteDialogListener implements DialogInterface.OnClickListener {
    final EditBabyInfoAct activity;

    BabyDeleteDialogListener(EditBabyInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Without babyInfo the dialog just closes and no request is sent.
        if (activity.babyInfo != null) {
            JSONObject jsonOb = new JSONObject();
            try {
                // The user id falls back to "0" when ParamTable holds none.
                jsonOb.put("uid", ParamTable.getString(activity, ParamTable.ParamKey.UID, "0"));
                jsonOb.put("act", "del");
                jsonOb.put("link_id", activity.babyInfo.babyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loading indicator shown here is closed by the response handler's onSuccess.
            activity.showLoading();
            ApiClient.getInstance().postJson(activity, "http://api.example/user/info/baby",
                    jsonOb, new BabyDeleteResponseHandler(this));
        }
    }
}
