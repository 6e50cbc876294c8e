/*
 * Handles the reply to posting a comment, hiding the progress indicator first on both success and
 * failure. When status is 1 it clears the input and builds a local comment from the stored user
 * id, avatar and name, the current time, and the pid from the reply. It adds that comment to the
 * list, increments answerNum, refreshes the comment count and scrolls to the top. The new comment
 * therefore appears without reloading the list.
 */
package com.mivara.wanfantian.activity;

import com.base.framework.http.TextResponseHandler;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentResponseHandler extends TextResponseHandler {
	final CircleMessageDetailActivity detailActivity;
	/**
	 * The text the user sent, kept so the comment can be shown locally once the server accepts it.
	 */
	final String commentContent;

	@Override
	public void onSuccess(int i, Header[] aheader, String s) {
		try {
			detailActivity.dismissLoading();
			JSONObject jsonobject = (new JSONObject(s)).getJSONObject("response_params");
			if (JsonUtils.optInt(jsonobject, "status", 0) == 1) {
				detailActivity.commentEdit.setText("");
				CommentItem2 circleMessageComment = new CommentItem2();
				circleMessageComment.uid = ParamTable.getString(detailActivity, ParamKey.UID, "");
				circleMessageComment.avatar = ParamTable.getString(detailActivity, ParamKey.avatar, "");
				// The content is stored as a one-element JSON array in the same form as comments
				// from the server; for example, "hi" becomes [{"t":1,"val":"hi"}].
				JSONArray jsonarray = new JSONArray();
				JSONObject jsonobject2 = new JSONObject();
				jsonobject2.put("t", 1);
				jsonobject2.put("val", commentContent);
				jsonarray.put(jsonobject2);
				circleMessageComment.message = jsonarray.toString();
				circleMessageComment.username = ParamTable.getString(detailActivity, ParamKey.username, "");
				circleMessageComment.time = TimeCounter.getInstance().getCurrentTime();
				circleMessageComment.avatar = ParamTable.getString(detailActivity, ParamKey.avatar, "");
				circleMessageComment.pid = JsonUtils.optString(jsonobject, "pid", "");
				detailActivity.answerInfoView.addComment(circleMessageComment);
				detailActivity.answerNum++;
				// A count of zero or below shows a fixed placeholder text instead of the number.
				detailActivity.commentView.setText(detailActivity.answerNum > 0 ? (new StringBuilder()).append(detailActivity.answerNum).toString() : "\u6682\u65E0");
				detailActivity.scrollToTop();
			} else {
				ToastUtil.showToast(detailActivity, "\u8BC4\u8BBA\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
			}
		} catch (JSONException jsonexception) {
			ToastUtil.showToast(detailActivity, "\u8bc4\u8bba\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		}
	}

	@Override
	public void onFailure(int i, Header[] aheader, String s, Throwable throwable) {
		ToastUtil.showToast(detailActivity, "\u8bc4\u8bba\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		detailActivity.dismissLoading();
	}

	CommentResponseHandler(CircleMessageDetailActivity circlemessagedetailactivity, String s) {
		detailActivity = circlemessagedetailactivity;
		commentContent = s;
	}
}
