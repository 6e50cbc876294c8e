/*
 * Opens a detail screen for the tapped topic item. The route depends on the fragment's current
 * showType: 1 opens place detail, and any other value opens coupon detail with the fixed arguments
 * 1 and null.
 */
package com.mivara.wanfantian.circle;

import android.view.View;
import android.widget.AdapterView;

import com.mivara.wanfantian.bean.TopicDetailBean;
import com.mivara.wanfantian.untils.ActivityNavigator;

class TopicItemClickListener implements AdapterView.OnItemClickListener{

	private final TopicListFragment fragment;
	
	TopicItemClickListener(TopicListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicDetailBean ptv = (TopicDetailBean) fragment.adapter.getItem(position);
		// showType may already have been set by parseTopics from the server's view_type, so the
		// route matches the kind of list that was actually loaded.
		if (fragment.showType == 1) {
			ActivityNavigator.startPlaceDetail(fragment.getActivity(), ptv.id);
		} else {
			ActivityNavigator.startCouponDetail(fragment.getActivity(), ptv.id, 1, null);
		}
	}
}
