/*
 * Reads a transaction number (tn) from the server reply and passes it to the activity's
 * startUnionPay. A failed request goes to handleResult as NO_DATA with the HTTP status. A reply
 * that is malformed or lacks response_params.params.tn is only logged.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class ConfirmPayTnHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final ConfirmActivity1 activity;

	ConfirmPayTnHandler(ConfirmActivity1 _activity) {
		activity = _activity;
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		activity.handleResult(LoadState.NO_DATA, arg0);
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		activity.dismissLoading();
		try {
			JSONObject jObj = new JSONObject(arg2)
					.getJSONObject("response_params");

			jObj.getInt("status");


			String tn = jObj.getJSONObject("params").getString("tn");

			// An empty tn shows an error toast and starts no payment.
			if (tn == null || tn.length() == 0) {
				ToastUtil.showToast(activity, R.string.paysn_error_text);
			} else {
				activity.startUnionPay(activity, tn, "00");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
