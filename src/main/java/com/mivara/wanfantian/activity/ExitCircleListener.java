package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positive button of the "exit circle" dialog: closes the dialog and asks the server to take the
 * user out of the shown circle. ExitCircleResponseHandler handles the reply.
 */
class ExitCircleListener implements DialogInterface.OnClickListener {
	final CircleDetailActivity activity;

	ExitCircleListener(CircleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			JSONObject params = new JSONObject();
			params.put("uid", ParamTable.getString(activity, ParamTable.ParamKey.UID, "0"));
			params.put("cid", activity.circleInfo.cid);
			activity.showLoadingMessage(R.string.sending_msg_text);
			ApiClient.getInstance().postJson(activity,
					"http://server.example/social/circle/quit", params,
					new ExitCircleResponseHandler(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
