/*
 * Opens the chat message sender's user profile through ActivityNavigator.startUserInfo, converting
 * the ChatBean fromUid with String.valueOf and using the MessageListItem's context.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.untils.ActivityNavigator;

class MessageListItemClickListener implements View.OnClickListener
{
	final MessageListItem item;
	final ChatBean messageBean;

	MessageListItemClickListener(MessageListItem item, ChatBean paramChatBean)
	{
		this.item = item;
		this.messageBean = paramChatBean;
	}

	public void onClick(View paramView)
	{
		ActivityNavigator.startUserInfo(item.context, String.valueOf(this.messageBean.fromUid));
	}
}
