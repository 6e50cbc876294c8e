/*
 * Handles the like or unlike reply on the comment detail screen, keeping the state on
 * detail.detail. When status is 1, isLike flips between 0 and 1 and likeNumber moves with it; for
 * example, state 1 with 4 likes becomes state 0 with 3. It then redraws the text and icon and
 * shows the server message or a fallback. A nonzero status, bad JSON or a failed request only
 * shows a failure toast.
 */
package com.mivara.wanfantian.activity;

import com.base.framework.http.TextResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentLikeResponseHandler extends TextResponseHandler {
	final CommentDetail detail;

	CommentLikeResponseHandler(CommentDetail commentdetail) {
		detail = commentdetail;
	}

	@Override
	public void onSuccess(int i, Header[] aheader, String s) {
		try {
			JSONObject jsonobject = (new JSONObject(s)).getJSONObject("response_params");
			if (JsonUtils.optInt(jsonobject, "status", 0) == 1) {
				if (detail.detail.isLike == 0) {
					detail.detail.isLike = 1;
					detail.detail.likeNumber++;
				} else {
					detail.detail.likeNumber--;
					detail.detail.isLike = 0;
				}
				// A count of zero or below shows a fixed placeholder text instead of the number.
				detail.likeView.setText((new StringBuilder()).append(detail.detail.likeNumber > 0 ? (new StringBuilder()).append("")
						.append(detail.detail.likeNumber).toString() : "\u6682\u65E0").toString());
				if (detail.detail.isLike == 0) {
					detail.likeView.setCompoundDrawablesWithIntrinsicBounds(detail.getResources().getDrawable(R.drawable.circle_unlike_icon),
							null, null, null);
				} else {
					detail.likeView.setCompoundDrawablesWithIntrinsicBounds(detail.getResources().getDrawable(R.drawable.circle_like_icon),
							null, null, null);
				}
				ToastUtil.showToast(detail, JsonUtils.optString(jsonobject, "message", "\u64cd\u4f5c\u6210\u529f\uff01"));
			} else {
				ToastUtil.showToast(detail, JsonUtils.optString(jsonobject, "message", "\u64cd\u4f5c\u5931\u8d25\uff01"));
			}
		} catch (JSONException jsonexception) {
			ToastUtil.showToast(detail, "\u64cd\u4f5c\u5931\u8d25\uff01");
		}
	}

	@Override
	public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
		ToastUtil.showToast(detail, "\u64cd\u4f5c\u5931\u8d25\uff01");
	}
}
