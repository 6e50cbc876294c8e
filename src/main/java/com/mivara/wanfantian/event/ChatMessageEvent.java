/*
 * Chat event that bundles a ChatBean with an integer send status. Unlike most subclasses, the
 * caller passes the event type to the constructor.
 */
package com.mivara.wanfantian.event;

import com.mivara.wanfantian.bean.ChatBean;

public class ChatMessageEvent extends BaseEvent{
    public ChatBean mChatBean = null;
    public int sendStatus = 0;

    public ChatMessageEvent(int eventType, int sendStatus, ChatBean chatBean) {
        this.eventType = eventType;
        this.sendStatus = sendStatus;
        this.mChatBean = chatBean;
    }
}
