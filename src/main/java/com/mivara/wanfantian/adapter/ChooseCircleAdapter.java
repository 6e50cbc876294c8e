/*
 * Shows a list of circles, each row with a rounded image, a name and a check box. getView inflates
 * a row once and keeps its views in a CircleViewHolder stored as the row's tag, and a recycled row
 * reads that holder back. bindView then fills the holder from the CircleInfo at that position,
 * using image options built once and shared by every row.
 */
package com.mivara.wanfantian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.BaseListAdapter;
import com.mivara.wanfantian.bean.CircleInfo;

/**
 * 圈子列表
 */
public class ChooseCircleAdapter extends BaseListAdapter{
	
	private LayoutInflater inflater = null;
	private boolean checkable = false;
	private Context context;
	private DisplayImageOptions options;
	
	public ChooseCircleAdapter(Context context){
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disk. An empty URI or a failed load shows the small
		// default avatar, and a corner radius of 200 draws them rounded.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.ico_avater_default_small)
			.showImageOnFail(R.drawable.ico_avater_default_small).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200)).build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new CircleViewHolder();
			convertView = inflater.inflate(R.layout.choose_circle_item, null);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_img);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_check);
			viewHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CircleViewHolder)convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so each row shows its current item.
		bindView(viewHolder,position);
		return convertView;
	}
	
	public void bindView(CircleViewHolder viewHolder,int position){
		CircleInfo item = (CircleInfo)getItem(position);
		if(item != null){
			viewHolder.title.setText(item.name);
			ImageLoader.getInstance().displayImage(item.img, viewHolder.image,this.options);
			// The check box shows only for selected items, and when shown it is always checked.
			// Both branches set visibility, so a recycled row drops the last item's state.
			if(!item.selected){
				viewHolder.checkBox.setVisibility(View.GONE);
			}else{
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(item.selected);
			}
		}
	}
	
	class CircleViewHolder{
		
		public ImageView image;
		public CheckBox checkBox;
		public TextView title;
		
	}
	
	
}
