/*
 * Lists the entries of a topic: cover, name, type label, price, discount, circle name, owned
 * marker and editor's words. getView inflates a row once and keeps its views in a
 * TopicDetailViewHolder tag, then bindView fills each view from the TopicDetailBean at that
 * position. Each optional view is set visible or gone on every bind, so a recycled row never keeps
 * the previous entry's state.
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
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.bean.TopicDetailBean;
import com.mivara.wanfantian.untils.CommonUtils;

/**
 * 专题详情
 */
public class TopicDetailAdapter extends BaseListAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private DisplayImageOptions options;
	
	public TopicDetailAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disk. The wide default image shows while loading, for
		// an empty URI and on failure.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w720)
				.showImageOnLoading(R.drawable.ico_default_w720).showImageOnFail(R.drawable.ico_default_w720).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicDetailViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new TopicDetailViewHolder();
			convertView = inflater.inflate(R.layout.topic_detail_item, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.discount = (TextView) convertView
					.findViewById(R.id.tv_discount);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.tag = (ImageView) convertView
					.findViewById(R.id.tv_tag);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.tv_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TopicDetailViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position);
		return convertView;
	}

	public void bindView(TopicDetailViewHolder viewHolder, int position) {
		// The item is used without a null check, so getItem must return a TopicDetailBean for
		// every position.
		TopicDetailBean item = (TopicDetailBean) getItem(position);
		ImageLoader.getInstance().displayImage(
				CommonUtils.appendScreenSize(item.cover, viewHolder.image),
				viewHolder.image, this.options);
		viewHolder.title.setText(item.name);
		// The type label shows only when type is 1, and this code never sets its text.
		if (item.type == 1) {
			viewHolder.type.setVisibility(View.VISIBLE);
		} else {
			viewHolder.type.setVisibility(View.GONE);
		}
		// Formats with two decimals and a ¥ prefix in the default locale, so 9.9 shows as "¥9.90".
		viewHolder.price.setText(String.format("¥%.2f", item.price));
		// A noDiscount of 1 hides the discount. Otherwise the value is printed through %s and
		// followed by 折, so 8.5 gives "8.5折".
		if(item.noDiscount ==1){
			viewHolder.discount.setVisibility(View.GONE);
		}else{
			viewHolder.discount.setVisibility(View.VISIBLE);
			viewHolder.discount.setText(String.format("%s折",item.discount));
		}
		// A null or empty circle hides the address view.
		if(TextUtils.isEmpty(item.circle)){
			viewHolder.address.setVisibility(View.GONE);
		}else{
			viewHolder.address.setVisibility(View.VISIBLE);
			viewHolder.address.setText(item.circle);
		}
		// The ticket icon marks entries with a positive haveCount.
		if (item.haveCount > 0) {
			viewHolder.tag.setVisibility(View.VISIBLE);
			viewHolder.tag.setImageResource(R.drawable.ticket_icon);
		} else {
			viewHolder.tag.setVisibility(View.GONE);
		}
		viewHolder.description.setText(item.editorWord);
	}

	class TopicDetailViewHolder {
		public ImageView image;
		public TextView type;
		public TextView title;
		public TextView price;
		public TextView discount;
		public TextView address;
		public ImageView tag;
		public TextView description;
	}

}
