/*
 * Handles the reply to a message delete. When status is 1 it shows the server message or a
 * fallback and posts a DelCircleMsgSuccessEvent with the deleted message id so subscribers can
 * drop it. It then closes the detail screen after 1000 ms, which leaves time for the toast to
 * appear. Any other status, bad JSON or a failed request shows the same failure toast and leaves
 * the screen open.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;

import com.base.framework.http.TextResponseHandler;
import com.mivara.wanfantian.event.DelCircleMsgSuccessEvent;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteResponseHandler extends TextResponseHandler {
	final DeleteDialogListener deleteDialogListener;

	DeleteResponseHandler(DeleteDialogListener deletedialoglistener) {
		deleteDialogListener = deletedialoglistener;
	}

	@Override
	public void onSuccess(int i, Header[] aheader, String s) {
		try {
			JSONObject jsonobject = (new JSONObject(s)).getJSONObject("response_params");
			if (JsonUtils.optInt(jsonobject, "status", 0) == 1) {
				ToastUtil.showToast(deleteDialogListener.detailActivity, JsonUtils.optString(jsonobject, "message", "\u5220\u9664\u6210\u529F"));
				EventBus.getDefault().post(new DelCircleMsgSuccessEvent(deleteDialogListener.detailActivity.messageId));
				(new Handler()).postDelayed(new FinishActivityRunnable(this), 1000L);
			} else {
				ToastUtil.showToast(deleteDialogListener.detailActivity, "\u5220\u9664\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
			}
		} catch (JSONException jsonexception) {
			ToastUtil.showToast(deleteDialogListener.detailActivity, "\u5220\u9664\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
		}
	}

	@Override
	public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
		ToastUtil.showToast(deleteDialogListener.detailActivity, "\u5220\u9664\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
	}
}
