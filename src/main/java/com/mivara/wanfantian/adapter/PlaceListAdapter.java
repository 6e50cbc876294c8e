/*
 * Lists ConfirmItemBean places with shop name, circle and distance from the user's stored
 * position. The user's coordinates are read once in the constructor from ParamTable, with fixed
 * values passed as defaults, so a later change of location is not seen until a new adapter is
 * made. getView recycles rows through a holder in the view tag, and bindView fills them.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ConfirmItemBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.CommonUtils;

public class PlaceListAdapter extends BaseListAdapter {
	private Context context = null;
	private LayoutInflater inflater =null;
	private double userLatitude, userLongitude;
	
	public PlaceListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userLatitude = ParamTable.getDouble(context, ParamTable.ParamKey.latitude, 30.575301);
		userLongitude = ParamTable.getDouble(context, ParamTable.ParamKey.lontitude, 114.274878);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.place_list_item, null);
			viewHolder = new PlaceViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.circle = (TextView) convertView.findViewById(R.id.tv_circle);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlaceViewHolder) convertView.getTag();
		}

		bindView(viewHolder, position);

		return convertView;
	}
	
	public void bindView(PlaceViewHolder viewHolder, int position) {
		ConfirmItemBean item = (ConfirmItemBean) getItem(position);
		if (item != null) {
			viewHolder.name.setText(item.shopName);
			viewHolder.circle.setText(item.circle);
			
			// The item's addrY is passed as latitude and addrX as longitude, in the same order as
			// the user's pair.
			double distance = CommonUtils.distanceMeters(userLatitude, userLongitude, item.addrY, item.addrX);
			// Values of 1000 or more print as kilometres with two decimals, so 1534.2 shows as
			// "1.53Km". Smaller values print as metres, so 850 shows as "850.00m".
			if (distance >= 1000) {
				viewHolder.distance.setText(String.format("%.2fKm", distance / 1000));
			} else {
				viewHolder.distance.setText(String.format("%.2fm", distance));
			}
		}
	}
	
	class PlaceViewHolder {
		TextView name;
		TextView circle;
		TextView distance;
	}

}
