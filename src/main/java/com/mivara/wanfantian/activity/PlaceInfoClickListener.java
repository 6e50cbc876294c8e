package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.ActivityNavigator;

/**
 * Opens what the post is about, by its msg_type: 2 a goods item, 3 a place, 4 an organizer. The
 * target id is the object_id the detail reply gave.
 */
class PlaceInfoClickListener implements View.OnClickListener {
	final CircleMessageDetailActivity activity;
	final int type;

	PlaceInfoClickListener(CircleMessageDetailActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		if (type == 2) {
			ActivityNavigator.startCouponDetail(activity, activity.circleObject.objectId, 1, null);
		} else if (type == 3) {
			ActivityNavigator.startPlaceDetail(activity, activity.circleObject.objectId);
		} else if (type == 4) {
			ActivityNavigator.startOrganizerDetail(activity, activity.circleObject.objectId);
		}
	}
}
