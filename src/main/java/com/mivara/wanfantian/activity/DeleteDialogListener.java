/*
 * When the delete dialog is confirmed, it dismisses the dialog and posts the user id and message
 * id to the delete endpoint. A missing stored user id is sent as "0". The reply goes to
 * DeleteResponseHandler, which reaches the activity through this listener.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteDialogListener implements DialogInterface.OnClickListener {
	final CircleMessageDetailActivity detailActivity;

	DeleteDialogListener(CircleMessageDetailActivity circlemessagedetailactivity) {
		detailActivity = circlemessagedetailactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		try {
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("uid", ParamTable.getString(detailActivity, ParamKey.UID, "0"));
			jsonobject.put("mid", detailActivity.messageId);
			dialoginterface.dismiss();
			ApiClient.getInstance().postJson(detailActivity, "http://app-server.example/social/sendpost/delete", jsonobject, new DeleteResponseHandler(this));
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
	}
}
