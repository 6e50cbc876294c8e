/*
 * Handles the reply to a like or unlike request on a circle message. When status is 1 it flips
 * likeState between 0 and 1 and moves likeNum with it; for example, state 0 with 3 likes becomes
 * state 1 with 4. It then redraws the count and icon and shows the server message or a fixed
 * fallback. A nonzero status, bad JSON or a failed request only shows a failure toast.
 */
package com.mivara.wanfantian.activity;

import com.base.framework.http.TextResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LikeResponseHandler extends TextResponseHandler {
	final CircleMessageDetailActivity detailActivity;

	LikeResponseHandler(CircleMessageDetailActivity circlemessagedetailactivity) {
		detailActivity = circlemessagedetailactivity;
	}

	@Override
	public void onSuccess(int i, Header[] aheader, String s) {
		try {
			JSONObject jsonobject = (new JSONObject(s)).getJSONObject("response_params");
			if (JsonUtils.optInt(jsonobject, "status", 0) == 1) {
				if (detailActivity.likeState == 0) {
					detailActivity.likeState = 1;
					detailActivity.likeNum++;
				} else {
					detailActivity.likeNum--;
					detailActivity.likeState = 0;
				}
				// A count of zero or below shows a fixed placeholder text instead of the number.
				detailActivity.likeView.setText((new StringBuilder()).append(detailActivity.likeNum > 0 ? (new StringBuilder()).append("")
						.append(detailActivity.likeNum).toString() : "\u6682\u65E0").toString());
				if (detailActivity.likeState == 0) {
					detailActivity.likeView.setCompoundDrawablesWithIntrinsicBounds(
							detailActivity.getResources().getDrawable(R.drawable.circle_unlike_icon), null, null, null);
				} else {
					detailActivity.likeView.setCompoundDrawablesWithIntrinsicBounds(
							detailActivity.getResources().getDrawable(R.drawable.circle_like_icon), null, null, null);
				}
				ToastUtil.showToast(detailActivity, JsonUtils.optString(jsonobject, "message", "\u64CD\u4F5C\u6210\u529F\uFF01"));
			} else {
				ToastUtil.showToast(detailActivity, JsonUtils.optString(jsonobject, "message", "\u64CD\u4F5C\u5931\u8D25\uFF01"));
			}
		} catch (JSONException jsonexception) {
			ToastUtil.showToast(detailActivity, "\u64CD\u4F5C\u5931\u8D25\uFF01");
		}
	}

	@Override
	public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
		ToastUtil.showToast(detailActivity, "\u64CD\u4F5C\u5931\u8D25\uFF01");
	}
}
