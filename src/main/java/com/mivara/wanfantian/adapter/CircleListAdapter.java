/*
 * Shows a list of circles, one row per CircleInfo in the inherited items list, with name, member,
 * message and new-post counts and an icon loaded through Universal Image Loader. getView reuses
 * recycled rows through a holder kept in the view tag and hands each one to bindView. removeById
 * and markNewPost find a row by cid, so callers can drop a circle or flag new posts without
 * knowing its position.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CircleInfo;

public class CircleListAdapter extends BaseListAdapter {
	
	Context context = null;
	DisplayImageOptions options;
	
	public CircleListAdapter(Context context) {
		this.context = context;
		// Caches on disk only and shows the default drawable when the URL is empty or the load
		// fails.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.ico_default_w280)
		.showImageOnFail(R.drawable.ico_default_w280)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder = new CircleViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_item_circlelist, null);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.circle_icon);
			viewHolder.memberNum = (TextView)convertView.findViewById(R.id.circle_member_num);
			viewHolder.messageNum = (TextView)convertView.findViewById(R.id.circle_message_num);
			viewHolder.name = (TextView)convertView.findViewById(R.id.circle_name);
			viewHolder.newPost = (TextView) convertView.findViewById(R.id.circle_new_post);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(CircleViewHolder)convertView.getTag();
		}
		bindView(viewHolder,position);
		return convertView;
	}
	
	void bindView(CircleViewHolder viewHolder,int position) {
		CircleInfo circle=(CircleInfo)getItem(position);
		viewHolder.name.setText(circle.name);
		// Prefixing "" turns each count into a String, so setText prints it instead of reading an
		// int as a string resource id.
		viewHolder.memberNum.setText(""+circle.memberCount);
		viewHolder.messageNum.setText(""+circle.messageCount);
		viewHolder.newPost.setText("" + circle.newPost);
		ImageLoader.getInstance()
		.displayImage(circle.img
				,viewHolder.icon
				,options);
	}
	
	public void removeById(String cid) {
		// An empty or null cid returns before the scan, and only the first row with a matching cid
		// is removed.
		if (TextUtils.isEmpty(cid)) return;
		for (int i = 0; i < items.size(); i++) {
			CircleInfo ci = (CircleInfo) items.get(i);
			if (ci.cid.equals(cid)) {
				removeAt(i);
				break;
			}
		}
	}

	public boolean markNewPost(String cid) {
		boolean success = false;
		if(TextUtils.isEmpty(cid)) return success;
		for (int i = 0; i < items.size(); i++) {
			CircleInfo ci = (CircleInfo) items.get(i);
			if (ci.cid.equals(cid)) {
				// The list refreshes only when the flag goes from 0 to 1, but true is returned
				// whenever the cid is found, even if it was already flagged.
				if (ci.newPostFlag == 0) {
					ci.newPostFlag = 1;
					notifyDataSetChanged();
				}
				success = true;
				break;
			}
		}
		return success;
	}
	
	class CircleViewHolder{
		ImageView icon;
		TextView name;
		TextView memberNum;
		TextView messageNum;
		TextView newPost;
	}
	
	
}
