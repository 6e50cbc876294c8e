/*
 * Handles the server reply to deleting one contact from the swipe list. Status "1" shows the
 * message and removes the row at the stored position; any other status only shows the message. A
 * failed request goes to handleResult as NO_DATA, and a malformed reply is only logged.
 */
package com.mivara.wanfantian.activity;

import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ContactDeleteResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	final ContactManage manage;
	/**
	 * List position of the contact being deleted, fixed when the request was made.
	 */
	final int position;

	ContactDeleteResponseHandler(ContactManage _manage, int _position) {
		manage = _manage;
		position = _position;
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		manage.dismissLoading();
		try {
			JSONObject jObj = new JSONObject(arg2)
					.getJSONObject("response_params");
			if (jObj.getString("status").equals("1")) {
				ToastUtil.showToast(manage, jObj.getString("message"));
				
				
				manage.swipeListView.closeItem(position);
				manage.swipeListView.removeItem(position);
			} else {
				
				
				ToastUtil.showToast(manage, jObj.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		manage.handleResult(LoadState.NO_DATA, arg0);
	}
}
