/*
 * Binds Coupon items to recycled list rows that show a title, price, remaining count, last
 * purchase date, a cover image and an optional struck-through old price. getView inflates a row
 * and caches its views in a CouponViewHolder only on first use, then hands the holder to bindView.
 * bindView sets or hides every optional view on each call, so a recycled row carries nothing over
 * from the coupon it showed before.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Coupon;
import com.mivara.wanfantian.untils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 优惠券列表适配器
 * 
 */
public class CouponListAdapter extends BaseListAdapter {
	LayoutInflater inflater = null;
	DisplayImageOptions options;
	Context context;

	public CouponListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// No memory caching is set. Empty or failed images fall back to the default drawable.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w280).showImageOnFail(R.drawable.ico_default_w280)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		if (convertView == null) {
			holder = new CouponViewHolder();
			convertView = inflater.inflate(R.layout.tag_detail_coupon_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.stateView = (ImageView) convertView.findViewById(R.id.item_state);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.priceView = (TextView) convertView.findViewById(R.id.item_price);
			holder.historyPriceView = (TextView) convertView.findViewById(R.id.item_history_price);
			// setFlags replaces all paint flags, including anti-aliasing, so the next line turns
			// anti-aliasing back on.
			holder.historyPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.historyPriceView.getPaint().setAntiAlias(true);
			holder.remainderView = (TextView) convertView.findViewById(R.id.item_remainder);
			holder.endTimeView = (TextView) convertView.findViewById(R.id.item_endtime);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	public void bindView(CouponViewHolder holder, int position) {
		Coupon item = (Coupon) getItem(position);
		// A null item or holder leaves the row as it was.
		if (item == null || holder == null) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// endTime is read as milliseconds since the epoch and formatted in the device's default
		// time zone, for example as "2020-01-31".
		holder.endTimeView.setText("  " + "结束购买时间:" + sdf.format(new Date(item.endTime)));
		holder.titleView.setText(item.title);
		// Two decimals: a price of 12.5 shows as "12.50".
		holder.priceView.setText(String.format("%.2f", item.price));
		holder.remainderView.setText("剩余:" + item.ticketNum);

		// An old price of exactly 0 means there is none, and the struck-through view is hidden.
		if (item.oldPrice != 0) {
			holder.historyPriceView.setVisibility(View.VISIBLE);
			holder.historyPriceView.setText(String.format("￥%.2f", item.oldPrice));
		} else {
			holder.historyPriceView.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(item.cover, holder.imageView), holder.imageView,
				options);
		// The ticket icon shows only while at least one ticket remains. A count of 0 or less hides
		// it.
		if (item.ticketNum > 0) {
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setImageResource(R.drawable.ticket_icon);
		} else {
			holder.stateView.setVisibility(View.GONE);
		}
	}

	public class CouponViewHolder {
		TextView titleView;
		TextView priceView;
		TextView historyPriceView;
		TextView remainderView;
		TextView endTimeView;
		ImageView imageView;
		ImageView stateView;
	}

}
