/*
 * Handles the user-info reply for UserCenterFragment. Either outcome stops the pull-to-refresh
 * header. On success, the body's response_params object is saved through UserApi.saveUserInfo
 * before the fragment redraws from stored values.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.untils.UserApi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	
	final UserCenterFragment owner;

	UserInfoResponseHandler(UserCenterFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		
		try {
			owner.refreshView.onHeaderRefreshComplete();//停止下拉刷新
			// Malformed JSON or a missing response_params skips both the save and updateViews, so
			// the old values stay on screen.
			JSONObject jo = new JSONObject(responseString);
			UserApi.saveUserInfo(jo.getJSONObject("response_params"), owner.getActivity());
			owner.updateViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		owner.refreshView.onHeaderRefreshComplete();//停止下拉刷新
	}

}
