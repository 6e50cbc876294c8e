/*
 * Binds LocationBean items to recycled list rows that show a cover image, title, ticket count,
 * area and recommended price. getView inflates a row once and caches its views in a
 * PlaceViewHolder, then bindView fills them from the item at the same position.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.LocationBean;
import com.mivara.wanfantian.untils.CommonUtils;

/**
 * 地点列表适配器
 * 
 */
public class PlaceListAdapter2 extends BaseListAdapter {
	LayoutInflater inflater;
	/**
	 * Holds whichever row was bound last. getView overwrites it on every call before passing it to
	 * bindView.
	 */
	PlaceViewHolder holder;
	Context context;
	private DisplayImageOptions options = null;

	public PlaceListAdapter2(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Disk caching only. Empty or failed images fall back to the default drawable.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w280).showImageOnFail(R.drawable.ico_default_w280)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tag_detail_place_list_item, null);
			holder = new PlaceViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.couponCountView = (TextView) convertView.findViewById(R.id.counp_num);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.referencePriceView = (TextView) convertView.findViewById(R.id.reference_price);
			convertView.setTag(holder);
		} else {
			holder = (PlaceViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	public void bindView(PlaceViewHolder holder, int position) {
		LocationBean item = (LocationBean) getItem(position);
		// A null item or holder leaves the row unchanged.
		if (item == null || holder == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(item.cover, holder.imageView), holder.imageView, options);
		holder.titleView.setText(item.title);
		// %s accepts any value: a ticketNum of 3 shows as "有票3".
		holder.couponCountView.setText(String.format("有票%s", item.ticketNum));
		holder.addressView.setText(item.circle);
		// referencePrice must be a floating-point value for %.2f, otherwise format throws. A value
		// of 25 shows as "推荐价格 ¥25.00".
		holder.referencePriceView.setText(String.format("推荐价格 ¥%.2f", item.referencePrice));
	}

	class PlaceViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView couponCountView;
		TextView addressView;
		TextView referencePriceView;
	}
}
