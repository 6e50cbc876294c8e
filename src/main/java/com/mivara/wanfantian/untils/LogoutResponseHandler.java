/*
 * Handles the server reply to a logout request made from a LogoutClickListener. Both success and
 * failure first hide the loading indicator when the listener's activity is a BaseActivity. Only a
 * response_params status of 1 then clears the local session. It unbinds the push alias, removes
 * the stored user keys from ParamTable and clears its cache. It then broadcasts the totab1 action
 * and opens LoginActivity, finishing the current activity if asked.
 */
package com.mivara.wanfantian.untils;

import android.content.Intent;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.database.ParamTable;
import com.igexin.sdk.PushManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LogoutResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	final LogoutClickListener holder;

	final String alias;

	final String uid;

	LogoutResponseHandler(LogoutClickListener holder, String alias, String uid) {

		this.holder = holder;

		this.alias = alias;

		this.uid = uid;

	}

	@Override

	public void onSuccess(int statusCode, Header[] headers, String content) {

		try {

			if (holder.activity instanceof BaseActivity) {

				BaseActivity ba = (BaseActivity) holder.activity;

				ba.dismissLoading();

			}

			JSONObject rpObject = new JSONObject(content)

					.getJSONObject("response_params");

			// A missing status counts as 0, so the session is kept; a body without response_params
			// throws, is caught below, and also keeps it.
			int status = JsonUtils.optInt(rpObject, "status", 0);

			JsonUtils.optString(rpObject, "message", "");

			if (status == 1) {

				// The bound alias is uid, two underscores and the first 10 characters of alias, so
				// uid 42 with alias abcdefghijkl gives 42__abcdefghij; aliases under 10 characters
				// skip the unbind.
				if (alias != null && alias.length() >= 10) {

					PushManager

							.getInstance()

							.unBindAlias(
									holder.activity,
									String.format("%s__%s", uid,
											alias.substring(0, 10)));

				}

				ParamTable.removeValues(holder.activity,

				ParamTable.ParamKey.UID,

				ParamTable.ParamKey.access_token,

				ParamTable.ParamKey.avatar,

				ParamTable.ParamKey.shop_id,

				ParamTable.ParamKey.shop_name,

				ParamTable.ParamKey.organizer_id,

				ParamTable.ParamKey.organizer_name,

				ParamTable.ParamKey.ubirthday,

				ParamTable.ParamKey.uphone,

				ParamTable.ParamKey.islogin,

				ParamTable.ParamKey.LastUploadCid,

				ParamTable.ParamKey.LastUploadAlias,

				ParamTable.ParamKey.userSign,

				ParamTable.ParamKey.post_num,

				ParamTable.ParamKey.c_num

				);

				ParamTable.clearCache();

				Intent intent = new Intent();

				// 发送广播

				intent = new Intent("com.mivara.wanfantian.totab1");

				holder.activity.sendBroadcast(intent);

				intent = new Intent(holder.activity, LoginActivity.class);

				intent.setAction("com.mivara.wanfantian.totab1");

				holder.activity.startActivity(intent);

				// finishAfter on the listener decides whether the activity that started logout
				// stays on the back stack.
				if (holder.finishAfter) {

					holder.activity.finish();

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

	@Override

	public void onFailure(int statusCode, Header[] headers, String content,

			Throwable error) {

		if (holder.activity instanceof BaseActivity) {

			BaseActivity ba = (BaseActivity) holder.activity;

			ba.dismissLoading();

		}

	}

}
