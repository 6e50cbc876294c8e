/*
 * Handles the reply to a cancel-order request. It shows the server message, refreshes the order
 * page when the status is "1", and hides the loading indicator in both callbacks.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单请求回调
 * 
 */
class CancelOrderResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final OrderDetailAct activity;

	CancelOrderResponseHandler(OrderDetailAct activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		try {
			JSONObject root = new JSONObject(content);
			JSONObject params = root.getJSONObject("response_params");
			ToastUtil.showToast(activity, params.getString("message"));
			// The status is compared as a string, and getString converts a numeric 1 to "1", so
			// that also matches. Any other value leaves the page unchanged.
			if (params.getString("status").equals("1")) {
				activity.refreshView.refresh();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// This sits after the try block, so the indicator closes even when parsing fails.
		activity.dismissLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content,
			Throwable throwable) {
		ToastUtil.showToast(activity, R.string.canncel_failure_text);
		activity.dismissLoading();
	}

}
