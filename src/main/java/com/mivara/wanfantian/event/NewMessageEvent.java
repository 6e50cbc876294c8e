/*
 * Event wrapping one ChatBean with type NewMessaeEvent. PushMessageReceiver posts it for an
 * incoming chat entry.
 */
package com.mivara.wanfantian.event;

import com.mivara.wanfantian.bean.ChatBean;

public class NewMessageEvent extends BaseEvent{
	public ChatBean mChatBean = null;

	public NewMessageEvent(ChatBean chatBean) {
		eventType =  EventType.NewMessaeEvent;
		mChatBean = chatBean;
	}
}
