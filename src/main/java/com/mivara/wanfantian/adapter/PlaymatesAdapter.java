/*
 * Shows FriendInfo playmates with avatar, masked name, description and clickable circle tags, in a
 * presentation chosen by mode. In mode 1, PlaymateCheckListener keeps each row's checkbox state in
 * the item's checked flag, ContainerClickListener lets a tap on the row flip the box, and
 * getCheckedUserIds gathers the uids of checked items. Mode 2 adds a relation label taken from the
 * item's concern value. Tapping a tag opens that circle's detail screen through TagClickListener.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.FriendInfo;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PlaymatesAdapter extends BaseListAdapter {
	Context context = null;
	public int mode = 0; // 1 -- multi select, 2 -- show relation state, other -- plain
	private LayoutInflater inflater =null;
	DisplayImageOptions options;
	

	public PlaymatesAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		// Caches on disk only, with the default drawable for an empty URL or a failed load. The
		// same options serve every avatar.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.ico_default_w280)
		.showImageOnFail(R.drawable.ico_default_w280)
		.build();
		
		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PlaymatesViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PlaymatesViewHolder();
			convertView = inflater.inflate(R.layout.playmates_item, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.head_ico);
			viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.description = (TextView) convertView.findViewById(R.id.description);
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
			viewHolder.tags = (FlowLayout) convertView.findViewById(R.id.fl_tags);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			viewHolder.concernState = (TextView) convertView.findViewById(R.id.concern_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlaymatesViewHolder) convertView.getTag();
		}

		bindView(position, viewHolder);

		return convertView;
	}
	
	/**
	 * Returns uids in list order, or an empty list when no item is checked.
	 */
	public List getCheckedUserIds() {
		List ids = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			if (((FriendInfo) items.get(i)).checked) {
				ids.add(((FriendInfo) items.get(i)).uid);
			}
		}
		return ids;
	}

	private void bindView(int position, PlaymatesViewHolder viewHolder) {
		FriendInfo friend = (FriendInfo) getItem(position);
		
		// handle tags
		viewHolder.tags.removeAllViews();
		if (friend.circles != null) {
			for (int j = 0; j < friend.circles.size(); j ++) {
				CircleInfo tag = (CircleInfo) friend.circles.get(j);
				// Each circle gets its own inflated tag view and a listener bound to that circle,
				// so a tap opens the right detail screen.
				View tagItemView = inflater.inflate(R.layout.search_hot_text, null);
				TextView textView = (TextView) tagItemView.findViewById(R.id.search_data);
				textView.setText(tag.name);
				tagItemView.setOnClickListener(new TagClickListener(this, tag));
				viewHolder.tags.addView(tagItemView);
			}
		}
		
		switch (mode) {
			case 1 : {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				// The listener is replaced before setChecked, so the change event writes to this
				// friend and not to the item a recycled row held before.
				viewHolder.checkBox.setOnCheckedChangeListener(new PlaymateCheckListener(this, friend));
				viewHolder.container.setOnClickListener(new ContainerClickListener(this, friend, viewHolder));
				viewHolder.checkBox.setChecked(friend.checked);
				ImageLoader.getInstance()
				.displayImage(friend.avatarUrl, viewHolder.avatar, options);

				viewHolder.description.setText(friend.description);
				// Every mode passes the name through CommonUtils.maskMobileNumber before display.
				viewHolder.name.setText(CommonUtils.maskMobileNumber(friend.name));
			}
			break;
			case 2 : {
				// Concern values 1, 2 and 3 each show the label with a matching icon. Any other
				// value hides the label.
				switch (friend.concern) {
				default : {
					viewHolder.concernState.setVisibility(View.GONE);
					ImageLoader.getInstance()
					.displayImage(friend.avatarUrl, viewHolder.avatar, options);

					viewHolder.description.setText(friend.description);
					viewHolder.name.setText(CommonUtils.maskMobileNumber(friend.name));
				}
				break;
				case 1 : {
					// The label reuses one TextView, so text, icon and visibility are all set here
					// and a recycled row shows this friend's state.
					viewHolder.concernState.setVisibility(View.VISIBLE);
					viewHolder.concernState.setText("玩伴");
					Drawable drawable= context.getResources().getDrawable(R.drawable.ico_my_playmates);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first or the icon would not appear.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.concernState.setCompoundDrawables(drawable,null,null,null);
					ImageLoader.getInstance()
					.displayImage(friend.avatarUrl, viewHolder.avatar, options);

					viewHolder.description.setText(friend.description);
					viewHolder.name.setText(CommonUtils.maskMobileNumber(friend.name));
				}
				break;
				case 2 : {
					viewHolder.concernState.setVisibility(View.VISIBLE);
					viewHolder.concernState.setText("我关注了");
					Drawable drawable= context.getResources().getDrawable(R.drawable.ico_my_concern);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.concernState.setCompoundDrawables(drawable,null,null,null);
					ImageLoader.getInstance()
					.displayImage(friend.avatarUrl, viewHolder.avatar, options);

					viewHolder.description.setText(friend.description);
					viewHolder.name.setText(CommonUtils.maskMobileNumber(friend.name));
				}
				break;
				case 3 : {
					viewHolder.concernState.setVisibility(View.VISIBLE);
					viewHolder.concernState.setText("关注了我");
					Drawable drawable= context.getResources().getDrawable(R.drawable.ico_concern_me);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.concernState.setCompoundDrawables(drawable,null,null,null);
					ImageLoader.getInstance()
					.displayImage(friend.avatarUrl, viewHolder.avatar, options);

					viewHolder.description.setText(friend.description);
					viewHolder.name.setText(CommonUtils.maskMobileNumber(friend.name));
				}
				break;
				}
			}
			break;
			// Any mode other than 1 or 2 fills only the avatar, description and masked name.
			default : {
				ImageLoader.getInstance()
				.displayImage(friend.avatarUrl, viewHolder.avatar, options);

				viewHolder.description.setText(friend.description);
				viewHolder.name.setText(CommonUtils.maskMobileNumber(friend.name));
			}
			break;
		}
		
	}

	public class PlaymatesViewHolder {
		ImageView avatar;
		TextView name;
		TextView description;
		FlowLayout tags;
		CheckBox checkBox;
		TextView concernState;
		LinearLayout container;
	}

}
