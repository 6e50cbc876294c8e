/*
 * Handles the server's refund reply: the message is shown whatever the status, and status "1" also
 * reloads the detail view. Loading is dismissed after parsing, so it also closes on a malformed
 * reply; a network failure shows a refund-failure toast.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CouponRefundResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final CouponDetailActivity activity;

	CouponRefundResponseHandler(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		try {
			JSONObject jObj = new JSONObject(arg2)
					.getJSONObject("response_params");
			ToastUtil.showToast(activity, jObj.getString("message"));

			if (jObj.getString("status").equals("1")) {
				activity.refreshView.refresh();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.dismissLoading();
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		ToastUtil.showToast(activity, R.string.tuikuan_failure_text);
		activity.dismissLoading();
	}
}
