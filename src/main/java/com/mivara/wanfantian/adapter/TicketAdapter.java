/*
 * Lists ticket items, each with a cover, name, price, optional struck-through old price and an
 * owned marker. The constructor adds the given items to the inherited list, then initialize sets
 * the context, inflater and image options that binding depends on. getView reuses rows through
 * TicketViewHolder tags. bindView fills a row and attaches a click listener that carries the row's
 * item.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.untils.CommonUtils;

import java.util.List;

public class TicketAdapter extends BaseListAdapter {

	Context context = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options;

	public TicketAdapter(Context context, List items) {
		// The given elements are added to the inherited list, not the caller's list kept, so later
		// changes to that list are not seen.
		this.items.addAll(items);
		initialize(context);
	}

	public void initialize(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The default avatar shows while an image loads, for an empty URI and on failure. Images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ico_avatar_default)
				.showImageOnFail(R.drawable.ico_avatar_default)
				.showImageOnLoading(R.drawable.ico_avatar_default).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new TicketViewHolder();
			convertView = inflater.inflate(R.layout.ticket_item, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.item_price);
			viewHolder.state = (ImageView) convertView
					.findViewById(R.id.item_state);
			viewHolder.oldPrice = (TextView) convertView
					.findViewById(R.id.old_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TicketViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position, convertView);
		return convertView;
	}

	public void bindView(TicketViewHolder viewHolder, int position,
			View itemView) {
		GameItem item = (GameItem) getItem(position);
		if (item != null) {
			ImageLoader.getInstance().displayImage(
					CommonUtils.appendScreenSize(item.cover,
							viewHolder.image), viewHolder.image,
					options);
			viewHolder.title.setText(item.name);
			// Formats with two decimals and no currency sign, in the default locale, so 12.5
			// becomes "12.50".
			viewHolder.price.setText(String.format("%.2f", item.price));
			if (item.have > 0) {
				viewHolder.state.setVisibility(View.VISIBLE);
				viewHolder.state.setImageResource(R.drawable.ticket_icon);
			} else {
				viewHolder.state.setVisibility(View.GONE);
			}
			// An old price of exactly 0 hides the field. Otherwise 20 shows as "¥20.00" struck
			// through, and because setFlags replaces the paint's flags, anti-aliasing is passed
			// again with the strike-through.
			if (item.oldPrice == 0) {
				viewHolder.oldPrice.setVisibility(View.GONE);
			} else {
				viewHolder.oldPrice.setVisibility(View.VISIBLE);
				TextPaint tp = viewHolder.oldPrice.getPaint();
				tp.setAntiAlias(true);
				tp.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG
						| TextPaint.ANTI_ALIAS_FLAG);
				viewHolder.oldPrice
						.setText(String.format("¥%.2f", item.oldPrice));
			}
			// A new listener is set on each bind, so a recycled row opens the item it now shows.
			itemView.setOnClickListener(new TicketItemClickListener(this, item));
		}

	}

	class TicketViewHolder {
		public ImageView image;
		public TextView title;
		public TextView price;
		public ImageView state;
		public TextView oldPrice;
	}
}
