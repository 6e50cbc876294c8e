package com.mivara.wanfantian.untils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.database.ChatMessageDao;
import com.mivara.wanfantian.event.ChatMessageEvent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Records whether a chat message went out: status 1 sent, 2 failed (0 is still sending). The
 * stored row is updated and a type 1 event tells the open chat screen.
 */
class ChatSendResponseHandler extends TextHttpResponseHandler {

	final ChatMessageSender sender;
	final ChatBean msg;

	ChatSendResponseHandler(ChatMessageSender sender, ChatBean msg) {
		this.sender = sender;
		this.msg = msg;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		int status = 0;
		try {
			JSONObject params = new JSONObject(content).getJSONObject("response_params");
			status = JsonUtils.optInt(params, "status", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateStatus(status == 1 ? 1 : 2);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
		updateStatus(2);
	}

	private void updateStatus(int status) {
		msg.status = status;
		ChatMessageDao.updateMessageStatus(sender.context, msg);
		EventBus.getDefault().post(new ChatMessageEvent(1, status, msg));
	}
}
