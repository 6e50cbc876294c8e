/*
 * Shows CouponItem3 orders in one of several layouts, chosen by the type given at construction,
 * and reuses row views through a holder in the view tag. Every row gets a title, an image and an
 * optional icon. The type then decides which of price, time, count, description, order-type icon
 * and action button appear. The button, shown on unpaid rows for type 0 and on every row for type
 * 2, reports the row position to the OnOrderActionListener through ActionClickListener or
 * ReplyClickListener, which read the package-private listener field.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CouponItem3;
import com.mivara.wanfantian.untils.CommonUtils;

public class OrderListAdapter extends BaseListAdapter {
	final OnOrderActionListener listener;
	private final ImageLoader cacheManager;
	private final LayoutInflater inflater;
	private final DisplayImageOptions options;
	private final int type;

	public interface OnOrderActionListener {
		void onAction(int position, View v);
	}

	public OrderListAdapter(Context context, int type, OnOrderActionListener listener) {
		inflater = LayoutInflater.from(context);
		cacheManager = ImageLoader.getInstance();
		// Caches in memory and on disk, and shows the default drawable while loading, for an empty
		// URL and when the load fails.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.ico_default_w280)
				.showImageForEmptyUri(R.drawable.ico_default_w280)
				.showImageOnFail(R.drawable.ico_default_w280)
				.build();

		this.type = type;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (OrderViewHolder) convertView.getTag();
		} else {
			viewHolder = new OrderViewHolder();
			convertView = inflater.inflate(R.layout.order_list_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.description = (TextView) convertView.findViewById(R.id.tv_description);
			viewHolder.submitButton = (TextView) convertView.findViewById(R.id.btn_submit);
			viewHolder.orderTypeIcon = (ImageView) convertView.findViewById(R.id.order_type);
			convertView.setTag(viewHolder);
		}

		// bindView
		CouponItem3 coupon = (CouponItem3) getItem(position);
		viewHolder.title.setText(coupon.getTitle());
		cacheManager.displayImage(CommonUtils.appendScreenSize(coupon.getImageUrl(), viewHolder.image), viewHolder.image, options);
		viewHolder.icon.setVisibility(coupon.isIconShown() ? View.VISIBLE : View.GONE);
		// Type 0 shows the fixed paid label in place of the button once isPaid is true. Otherwise
		// the button is shown and bound to this row's position.
		if (type == 0) {
			viewHolder.price.setText(coupon.getPrice());
			viewHolder.time.setText(coupon.getTime());
			viewHolder.num.setText(coupon.getNum());
			if (coupon.isPaid()) {
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.submitButton.setVisibility(View.GONE);
				viewHolder.description.setText("支付完成");
			} else {
				viewHolder.description.setVisibility(View.GONE);
				viewHolder.submitButton.setVisibility(View.VISIBLE);
				viewHolder.submitButton.setOnClickListener(new ActionClickListener(this, position));
			}
		} else if (type == 1) {
			viewHolder.price.setText(coupon.getPrice());
			viewHolder.time.setText(coupon.getTime());
			viewHolder.num.setText(coupon.getNum());
			viewHolder.description.setVisibility(View.GONE);
			viewHolder.orderTypeIcon.setVisibility(View.VISIBLE);
			// Order type 2 gets its own icon, and every other value, including unknown ones, gets
			// the first icon.
			if (coupon.getOrderType() == 2) {
				viewHolder.orderTypeIcon.setImageResource(R.drawable.order_icon2);
			} else {
				viewHolder.orderTypeIcon.setImageResource(R.drawable.order_icon1);
			}
		} else if (type == 2) {

			viewHolder.price.setText(coupon.getPrice());
			// Html.fromHtml renders the time, then four non-breaking spaces, then a fixed label
			// and the usage value inside a colored font tag.
			viewHolder.time.setText(Html.fromHtml(String.format("%s&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#6fd9ca\">%s</font>", coupon.getTime(), "使用" + "  " + coupon.getUsage())));
			viewHolder.num.setText(coupon.getNum());
			viewHolder.submitButton.setVisibility(View.VISIBLE);
			viewHolder.submitButton.setText("去评论");
			// This sends the same position-based event as the type 0 button, so the
			// OnOrderActionListener can tell them apart only by its own list type or by the
			// clicked view.
			viewHolder.submitButton.setOnClickListener(new ReplyClickListener(this, position));
		} else {
			// Any type other than 0 to 2 blanks price and count and shows the item's description
			// instead.
			viewHolder.price.setText("");
			viewHolder.time.setText(coupon.getTime());
			viewHolder.num.setText("");
			viewHolder.description.setVisibility(View.VISIBLE);
			viewHolder.description.setText(coupon.getDescription());
		}
		return convertView;
	}

	class OrderViewHolder {
		ImageView icon;
		ImageView image;
		TextView title;
		TextView time;
		TextView price;
		TextView num;
		TextView description;
		TextView submitButton;
		ImageView orderTypeIcon;
	}

}
