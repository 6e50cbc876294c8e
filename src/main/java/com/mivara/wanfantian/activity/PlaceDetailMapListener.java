/*
 * Opens the map screen for the place given at construction. The PlaceInfo travels as the "bean"
 * intent extra, so it must be Parcelable or Serializable.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.bean.PlaceInfo;

/**
 * 地图点击事件
 * 
 */
class PlaceDetailMapListener implements View.OnClickListener {

	final PlaceDetailExActivity activity;
	final PlaceInfo place;

	PlaceDetailMapListener(PlaceDetailExActivity activity, PlaceInfo place) {
		this.activity = activity;
		this.place = place;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra("bean", place);
		activity.startActivity(intent);
	}

}
