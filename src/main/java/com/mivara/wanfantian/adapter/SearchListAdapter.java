/*
 * Renders search results from CouponItem2 into recycled rows whose layout changes with the public
 * viewType field. Each row shows an image, a title and a price. Then, by mode, it shows a
 * discount, content with distance and an optional tag, or content alone. Changing viewType affects
 * rows only when they are next bound, so the list needs a redraw after changing it.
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
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.untils.CommonUtils;

/**
 * 搜索条目的适配器
 * 
 */
public class SearchListAdapter extends BaseListAdapter {
	private DisplayImageOptions options = null;
	private LayoutInflater inflater;
	// viewType 1 显示折扣, 2 显示内容与距离, 其他值只显示内容
	public int viewType = 1;

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The default drawable is shown while loading, for an empty address, and on failure.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w280).showImageOnFail(R.drawable.ico_default_w280)
				.showImageOnLoading(R.drawable.ico_default_w280).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder = null;
		if (convertView == null) {
			holder = new SearchViewHolder();

			convertView = inflater.inflate(R.layout.searchlist_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tagView = convertView.findViewById(R.id.tv_tag);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.discountView = (TextView) convertView.findViewById(R.id.tv_discount);

			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		// The item is used without a null check, so every position must hold a CouponItem2.
		CouponItem2 item = (CouponItem2) getItem(position);
		ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(item.getImageUrl(), holder.imageView),
				holder.imageView, options);

		// Reset on every bind so titles can wrap onto several lines.
		holder.titleView.setSingleLine(false);
		holder.titleView.setText(item.getTitle());
		holder.priceView.setText(item.getPrice());
		// Each branch sets the visibility of the content, distance and discount views itself,
		// because a recycled row may have been shown last in a different mode.
		if (viewType == 2) {
			holder.contentView.setText(item.getContent());
			holder.contentView.setVisibility(View.VISIBLE);
			// The tag marker appears only in mode 2, and only when the item reports a tag.
			holder.tagView.setVisibility(item.hasTag() ? View.VISIBLE : View.GONE);
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText(item.getDistance());
			holder.discountView.setVisibility(View.GONE);
		} else if (viewType == 1) {
			holder.discountView.setVisibility(View.VISIBLE);
			holder.discountView.setText(item.getDiscount());
			holder.contentView.setVisibility(View.GONE);
			holder.distanceView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setText(item.getContent());
			holder.discountView.setVisibility(View.GONE);
			holder.distanceView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class SearchViewHolder {
		TextView titleView;
		ImageView imageView;
		View tagView;
		TextView contentView;
		TextView priceView;
		TextView distanceView;
		TextView discountView;

	}
}
