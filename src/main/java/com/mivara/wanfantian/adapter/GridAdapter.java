/*
 * Fills grid cells with a tag's name and image and attaches a click listener built from that tag.
 * Views are inflated once per recycled cell and reached through a GridViewHolder kept in the
 * view's tag.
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
import com.mivara.wanfantian.bean.TagInfo;

/**
 * 标签网格适配器
 * 
 */
public class GridAdapter extends BaseListAdapter {
	Context context = null;
	private DisplayImageOptions options = null;
	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Empty or failed images fall back to the default avatar. These options are used only for
		// tags of type 1.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_avatar_default).showImageOnFail(R.drawable.ico_avatar_default)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.tag_grid_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		TagInfo tag = (TagInfo) getItem(position);
		// When getItem returns null, a recycled cell keeps its earlier text, image and listener.
		if (tag != null) {
			holder.nameView.setText(tag.name);
			// Type 1 tags get the avatar fallback options. Other types load with the image
			// loader's default options.
			if (tag.type == 1) {
				ImageLoader.getInstance().displayImage(tag.coin, holder.imageView, options);
			} else {
				ImageLoader.getInstance().displayImage(tag.coin, holder.imageView);
			}
			// A new listener is attached on every bind, so a recycled cell always acts on the tag
			// it now shows.
			convertView.setOnClickListener(new SortTabClickListener(this, tag));
		}
		return convertView;
	}

	class GridViewHolder {
		TextView nameView;
		ImageView imageView;
	}
}
