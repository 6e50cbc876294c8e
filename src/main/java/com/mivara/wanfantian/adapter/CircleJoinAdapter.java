/*
 * Lists circles with each one's name, member and message counts, icon, and either a joined marker
 * or a join button, and lets the user join from the row. Tapping the join button goes through
 * JoinClickListener to joinCircle. joinCircle sends users who are not logged in to the login
 * screen and otherwise posts one join request at a time. JoinCircleResponseHandler then marks the
 * item joined, refreshes the list and resets requesting. updateJoinState lets other code set an
 * item's join flag by circle id.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleJoinAdapter extends BaseListAdapter {
	Context context = null;
	/**
	 * Icons are cached on disk and fall back to the default image when the URL is empty or loading
	 * fails.
	 */
	DisplayImageOptions imageOptions;

	public CircleJoinAdapter(Context context) {
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.ico_default_w280)
				.showImageOnFail(R.drawable.ico_default_w280).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleViewHolder holder = null;
		// Views are looked up once per inflated row and kept in its tag, so a recycled row only
		// needs bindView.
		if (convertView == null) {
			holder = new CircleViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_item_joincircle, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.circle_icon);
			holder.memberNumView = (TextView) convertView
					.findViewById(R.id.circle_member_num);
			holder.messageNumView = (TextView) convertView
					.findViewById(R.id.circle_message_num);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.circle_name);
			
			holder.joinedView = (LinearLayout) convertView.findViewById(R.id.state_joined);
			holder.unjoinView = (LinearLayout) convertView.findViewById(R.id.state_unjoin);
			
			convertView.setTag(holder);
		} else {
			holder = (CircleViewHolder) convertView.getTag();
		}

		bindView(holder, position);

		return convertView;
	}

	void bindView(CircleViewHolder holder, int position) {
		CircleInfo item = (CircleInfo) getItem(position);

		holder.nameView.setText(item.name);
		holder.memberNumView.setText("" + item.memberCount);
		holder.messageNumView.setText("" + item.messageCount);
		// Both markers are set on every bind because rows are recycled; any isJoin other than 1
		// counts as not joined.
		if(item.isJoin == 1){
			holder.joinedView.setVisibility(View.VISIBLE);
			holder.unjoinView.setVisibility(View.GONE);
		}else{
			holder.unjoinView.setVisibility(View.VISIBLE);
			holder.joinedView.setVisibility(View.GONE);
		}
		// A new listener is made per bind, so a recycled row joins the circle it now shows rather
		// than the one it showed before.
		holder.unjoinView.setOnClickListener(new JoinClickListener(this,item));
		ImageLoader.getInstance().displayImage(item.img,holder.icon,imageOptions);
	}

	class CircleViewHolder {
		ImageView icon;
		TextView nameView;
		TextView memberNumView;
		TextView messageNumView;
		
		LinearLayout joinedView;
		LinearLayout unjoinView;
	}
	
	
	/**
	 * True means no join request is in flight. joinCircle sets it false before posting, and the
	 * response handler sets it back on success, failure or parse error, so taps during a request
	 * are ignored.
	 */
	boolean requesting = true;
	
	public void joinCircle(CircleInfo info){
		try {
			if(!ParamTable.getBoolean(context, ParamTable.ParamKey.islogin, false)){
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}else{
				if(requesting){
					JSONObject param = new JSONObject();
					JSONArray uids = new JSONArray();
					// The member ids go to the server as a JSON array serialized to a string,
					// holding only the current user's id, or 0 if none is stored.
					uids.put(ParamTable.getInt(context, ParamTable.ParamKey.UID, 0));
					param.put("uids", uids.toString());
					param.put("cid", info.cid);
					requesting = false;
					ApiClient.getInstance().postJson(context, "http://api.example/social/circle/saveMember", param, new JoinCircleResponseHandler(this,info));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns true whenever an item with this cid exists, even if its flag already matched, and
	 * false for an empty cid or no match. The list is refreshed only when the flag actually flips;
	 * for example, isJoin 0 with state true becomes 1.
	 */
	public boolean updateJoinState(String cid,boolean state) {
		if(TextUtils.isEmpty(cid)){
			return false;
		}
		for(int i=0;i<items.size();i++){
			CircleInfo info = (CircleInfo) items.get(i);
			if(info.cid.equals(cid)){
				if(state){
					if(info.isJoin == 0){
						info.isJoin = 1;
						notifyDataSetChanged();
					}
				}else{
					if(info.isJoin == 1){
						info.isJoin = 0;
						notifyDataSetChanged();
					}
				}
				return true;
			}
		}
		return false;
	}
	
	
}
