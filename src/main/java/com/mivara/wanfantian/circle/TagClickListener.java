/*
 * Click handler created once per tag item by DiscoverFragment. It keeps that tag's TagInfo and
 * opens the tag detail screen from the fragment's activity.
 */
package com.mivara.wanfantian.circle;

import android.view.View;

import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.untils.ActivityNavigator;

class TagClickListener implements View.OnClickListener{
	 private TagInfo tagInfo;
	 final DiscoverFragment sfragment;
	 
	 TagClickListener(DiscoverFragment fragment,TagInfo tagInfo){
		 sfragment = fragment;
		 this.tagInfo = tagInfo;
	 }
	@Override
	public void onClick(View v) {
		ActivityNavigator.startTagDetail(sfragment.getActivity(), tagInfo);
	} 
}
