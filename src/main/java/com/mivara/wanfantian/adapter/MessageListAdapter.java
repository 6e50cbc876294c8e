/*
 * Lists Message2 items with title, text, time, a type icon and an unread marker, and supports a
 * select mode in which each row shows a checkbox. Selection lives in each item's checked flag. A
 * click goes through ItemCheckListener to toggleSelection, which flips the flag, refreshes the
 * list and tells the optional OnSelectionChangedListener. getSelectedItems collects the flagged
 * items, and removeItems and clearUnreadByIds match the caller's items against the list by id.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Message2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter {
	private Context context = null;
	private LayoutInflater inflater =null;
	private boolean selectMode = false;
	private OnSelectionChangedListener selectionListener = null;

	public interface OnSelectionChangedListener {
		void onSelectionChanged();
	}
	
	public MessageListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Switching mode in either direction clears every flag, so a new select session starts empty
	 * and no hidden selection remains after leaving it.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		clearSelection();
	}
	
	public void clearSelection() {
		for (int i = 0; i < items.size(); i++) {
			Message2 s = (Message2) items.get(i);
			s.checked  = false;
		}
		notifyDataSetChanged();
	}
	
	public void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			Message2 s = (Message2) items.get(i);
			s.checked  = true;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list in display order, or an empty list when nothing is checked.
	 */
	public List getSelectedItems() {
		List selected = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			Message2 s = (Message2) items.get(i);
			if ( s.checked  ) {
				selected.add(s);
			}
		}
		return selected;
	}
	
	public void setSelectionListener(OnSelectionChangedListener listener) {
		this.selectionListener = listener;
	}
	
	/**
	 * The flag is flipped before the listener runs, so a listener reading getSelectedItems sees
	 * the new state. With no listener set, only the list refreshes.
	 */
	public void toggleSelection(Message2 item) {
		if (item.checked) {
			item.checked = false;
		} else {
			item.checked = true;
		}
		notifyDataSetChanged();
		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}
	
	public void removeItems(List list) {
		if (list == null || list.size() == 0) return;
		// An explicit iterator lets matching rows be removed during the scan without a
		// ConcurrentModificationException. Rows match when their ids are equal, not by object
		// identity.
		for (Iterator iterator = items.iterator() ; iterator.hasNext();) {
			Message2 m = (Message2) iterator.next();
			for (int i = 0; i < list.size(); i++) {
				Message2 m2 = (Message2) list.get(i);
				if (m2.id.equals(m.id)) {
					iterator.remove();
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public void clearUnread(Message2 item) {
		if (item == null) return;
		item.unread = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * Matching is by id, as in removeItems, so copies of items held elsewhere still clear the
	 * unread marker on the rows shown.
	 */
	public void clearUnreadByIds(List list) {
		if (list == null || list.size() == 0) return;
		for (Message2 m : (List<Message2>) items) {
			for (int i = 0; i < list.size(); i++) {
				Message2 m2 = (Message2) list.get(i);
				if (m2.id.equals(m.id)) {
					m.unread = 0;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder=null;
		if (convertView==null) {
			holder = new MessageViewHolder();
			convertView = inflater.inflate(R.layout.messge_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread_img);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		}else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}
	
	public void bindView(MessageViewHolder holder, int position) {
		Message2 result = (Message2) getItem(position);
		if (result != null) {
			if (selectMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(result.checked);
				// A new listener is attached on each bind because rows are recycled and the
				// checkbox must act on the item now shown.
				holder.checkBox.setOnClickListener(new ItemCheckListener(this, result));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			
			holder.title.setText(result.title);
			holder.content.setText(result.message);
			
			// Only the value 1 shows the unread marker. Any other value hides it, which also
			// resets a recycled row.
			if (result.unread == 1) {
				holder.unreadIcon.setVisibility(View.VISIBLE);
			} else {
				holder.unreadIcon.setVisibility(View.GONE);
			}
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.date.setText(df.format(result.time));
			
			int iconType = result.type;
			// Types 2 and 3 share one icon, as do 6 and 7. Any unlisted type falls back to the
			// same icon as type 4.
			switch (iconType) {
			case 1:
				holder.icon.setImageResource(R.drawable.message_icon_1);
				break;
			case 8:
				holder.icon.setImageResource(R.drawable.message_icon_2);
				break;
			case 2:
			case 3:
				holder.icon.setImageResource(R.drawable.message_icon_3);
				break;
			case 6:
			case 7:
				holder.icon.setImageResource(R.drawable.message_icon_6);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.message_icon_4);
				break;
			case 5:
				holder.icon.setImageResource(R.drawable.message_icon_5);
				break;
			default:
				holder.icon.setImageResource(R.drawable.message_icon_4);
				break;
			}
		}
	}
	
	class MessageViewHolder {
		CheckBox checkBox;
		ImageView icon;
		ImageView unreadIcon;
		TextView title;
		TextView content;
		TextView date;
	}
		
}
