/*
 * Lists topics as a wide rounded cover image with a title. Rows are inflated once and their views
 * kept in a TopicViewHolder tag. bindView sets the title, sizes the image from the screen width
 * and loads the cover through ImageLoader, using options shared by every row.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;

/**
 * 专题
 */
public class TopicAdapter extends BaseListAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;
	
	
	public TopicAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached on disk and in memory. The wide default image shows for an empty URI
		// or a failed load, and corners are rounded with radius 20.
		this.options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ico_default_w720).showImageOnFail(R.drawable.ico_default_w720)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new TopicViewHolder();
			convertView = inflater.inflate(R.layout.topic_list_item, null);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_topic_img);
			viewHolder.title = (TextView)convertView.findViewById(R.id.tv_topic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (TopicViewHolder)convertView.getTag();
		}
		bindView(viewHolder,position);
		return convertView;
	}

	
	public void bindView(TopicViewHolder viewHolder,int position){
		ActivityBean item = (ActivityBean)getItem(position);
		if(item != null){
			viewHolder.title.setText(item.title);
			ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// With no layout params, the image keeps whatever size the layout gives it.
			if(params != null){
				// 屏幕宽度减去左右各10dp边距，高度为宽度的一半
				params.width = ScreenUtils.getScreenWidth(context) - 2 * ScreenUtils.dp2px(context, 10.0F);
				// For example, a 1080px screen where 10dp is 30px gives a width of 1080 - 60 =
				// 1020 and a height of 510. The integer division drops the half for an odd width.
				params.height = (ScreenUtils.getScreenWidth(context) - 2 * ScreenUtils.dp2px(context, 10.0F)) / 2;
				// Sizing happens before loading, so the params already hold the new size when the
				// view goes to appendScreenSize and displayImage.
				viewHolder.image.setLayoutParams(params);
			}
			ImageLoader.getInstance().displayImage(CommonUtils
					.appendScreenSize(item.cover, viewHolder.image), viewHolder.image,
					this.options);
		}
	}
	
	class TopicViewHolder {
		
		public ImageView image;
		public TextView title;
		
	}

}
