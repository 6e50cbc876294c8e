/*
 * Handles the server reply that prepares an Alipay order for a coupon. Status 0 shows the server
 * message. Any other status takes response_params.params as the order string and runs PayRunnable2
 * on a new thread, because PayTask.pay blocks until payment ends and must stay off the main
 * thread. A network failure shows a net-error toast.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CouponPayResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final CouponDetailActivity activity;

	CouponPayResponseHandler(CouponDetailActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		ToastUtil.showToast(activity, R.string.net_error_text);
		activity.dismissLoading();
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		activity.dismissLoading();
		try {
			JSONObject jObj = new JSONObject(arg2)
					.getJSONObject("response_params");
			if (jObj.getInt("status") == 0) {
				ToastUtil.showToast(activity, jObj.getString("message"));
			} else {
				final String payInfo = jObj.getString("params");

				PayRunnable2 payRunnable = new PayRunnable2(this, payInfo);

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
};
