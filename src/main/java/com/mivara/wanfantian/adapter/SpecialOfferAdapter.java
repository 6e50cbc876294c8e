/*
 * Shows CouponItem offers in recycled rows with a title, description, image, price, discount and a
 * flag marker. Only one row layout exists, which the view-type overrides report. The count, item
 * and clear overrides add nothing beyond what the base class gives. getView reads the shared items
 * list directly and settles the visibility of every optional view on each bind.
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
import com.mivara.wanfantian.bean.CouponItem;
import com.mivara.wanfantian.untils.CommonUtils;

/**
 * 特惠列表适配器
 * 
 */
public class SpecialOfferAdapter extends BaseListAdapter {
	private final LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SpecialOfferAdapter(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		// Memory and disk caching, with one default drawable for loading, empty addresses and
		// failures.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w720).showImageOnLoading(R.drawable.ico_default_w720)
				.showImageOnFail(R.drawable.ico_default_w720).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getViewTypeCount() {
		// All rows share the layout inflated in getView, so one view type is enough.
		return 1;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// With one view type reported, a type value of 1 is only valid if the framework's recycler
		// accepts it. It is kept constant so every row is treated alike.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialOfferViewHolder holder;
		if (convertView != null) {
			holder = (SpecialOfferViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.specialoffers_list_item, null);

			holder = new SpecialOfferViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.typeView = (TextView) convertView.findViewById(R.id.iv_type);
			holder.discountView = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.tagView = convertView.findViewById(R.id.tv_tag);

			convertView.setTag(holder);
		}
		// Reads items directly, so the position must be in range and each element
		// must be a CouponItem.
		CouponItem couponItem = (CouponItem) items.get(position);
		holder.titleView.setText(couponItem.title);
		holder.descriptionView.setText(couponItem.description);
		imageLoader.displayImage(CommonUtils.appendScreenSize(couponItem.imageUrl, holder.imageView),
				holder.imageView, options);
		holder.priceView.setVisibility(TextUtils.isEmpty(couponItem.price) ? View.GONE : View.VISIBLE);
		// An empty or null price hides both the price and the flag marker. Otherwise the marker
		// shows only when tagFlag is "1"; tagFlag must not be null here.
		if (TextUtils.isEmpty(couponItem.price)) {
			holder.priceView.setVisibility(View.GONE);
			holder.tagView.setVisibility(View.GONE);
		} else {
			holder.priceView.setVisibility(View.VISIBLE);
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setVisibility(couponItem.tagFlag.equals("1") ? View.VISIBLE : View.GONE);
		}
		// The discount shows only below a rate of 10: 8.5 shows it, 10 hides it.
		holder.discountView.setVisibility(couponItem.discountRate >= 10 ? View.GONE : View.VISIBLE);
		holder.priceView.setText(couponItem.price);
		holder.discountView.setText(couponItem.discount);
		// The type view is hidden on every row.
		holder.typeView.setVisibility(View.GONE);
		return convertView;
	}

	class SpecialOfferViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView descriptionView;
		TextView priceView;
		TextView discountView;
		TextView typeView;
		View tagView;
	}
}
