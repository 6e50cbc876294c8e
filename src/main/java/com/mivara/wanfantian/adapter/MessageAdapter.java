/*
 * Shows the messages of one conversation. Rows the current user sent use the send layout, and all
 * other rows use the receive layout. The current user id is read from ParamTable when the adapter
 * is built, and it is handed to each MessageListItem before that item binds its ChatBean.
 * updateMessage lets a caller push a new status into a message already in the list.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.widget.MessageListItem;

/**
 * 会话明细Adapter
 */
public class MessageAdapter extends BaseListAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;
	
	
	private int currentUid = 0;

	public MessageAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avater_default_small)
		.showImageOnFail(R.drawable.ico_avater_default_small).build();
		// Read only here, so a later change to the stored id never reaches this adapter. 0 is used
		// when no id is stored.
		this.currentUid = ParamTable.getInt(this.context, ParamKey.UID, 0);
		
	}
	
	public void updateMessage(ChatBean newChat){
		// Null chats are ignored, as are chats whose sender and receiver both differ from the
		// current user.
		if(newChat == null || (newChat.fromUid != currentUid && newChat.toUid != currentUid))
			return;
		for(int i = 0;i < items.size();i++){
			ChatBean chat = (ChatBean)items.get(i);
			// Messages are matched by msgId. Only the first match takes the new status and
			// triggers one refresh, and with no match nothing changes.
			if(chat.msgId == newChat.msgId){
				chat.status = newChat.status;
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageListItem messageListItem = null;
		if (convertView == null) {

			// ListView hands back only a recycled view of the same type, so the cast in the else
			// branch always gets the matching layout.
			if (getItemViewType(position) == 0) {
				messageListItem = (MessageListItem) inflater.inflate(
						R.layout.message_list_item_send, null);
			} else {
				messageListItem = (MessageListItem) inflater.inflate(
						R.layout.message_list_item_recv, null);
			}
			convertView = messageListItem;
		} else {
			messageListItem = (MessageListItem) convertView;
		}
		messageListItem.setCurrentUid(this.currentUid);
		
		// The item at position - 1 is passed along with the current one.
		messageListItem.bindMessage((ChatBean) getItem(position), (ChatBean) getItem(position -1));
		return convertView;
	}

	// 0：当前用户发送的消息，1：接收的消息
	@Override
	public int getItemViewType(int position) {
		ChatBean chat = (ChatBean) getItem(position);
		// Type 0 needs both fromUid and uid to equal the current user. With a current id of 5, a
		// chat with fromUid 5 and uid 7 is type 1.
		return chat.fromUid == this.currentUid
				&& chat.uid == this.currentUid ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values that getItemViewType returns.
		return 2;
	}

}
