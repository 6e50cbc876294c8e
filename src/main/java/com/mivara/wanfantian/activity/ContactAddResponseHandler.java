/*
 * Handles the server reply to adding a contact. The reply's message is shown whatever the status,
 * and status "1" also closes the add screen; any other status leaves it open. A network failure
 * goes to handleResult as NO_DATA with the HTTP status, and a malformed reply is only logged.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ContactAddResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final ContactAddActivity activity;

	ContactAddResponseHandler(ContactAddActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		activity.dismissLoading();
		try {
			JSONObject jObj = new JSONObject(arg2)
					.getJSONObject("response_params");
			if (jObj.getString("status").equals("1")) {
				ToastUtil.showToast(activity, jObj.getString("message"));
				
				activity.finish();
			} else {
				ToastUtil.showToast(activity, jObj.getString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		activity.handleResult(LoadState.NO_DATA, arg0);
	}
}
