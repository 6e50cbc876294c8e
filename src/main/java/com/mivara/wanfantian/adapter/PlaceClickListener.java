/*
 * Opens the detail screen for the object attached to a message and picks the screen from msgType:
 * 2 opens a coupon, 3 a place and 4 an organizer. Each screen is keyed by objectData.objectId.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.untils.ActivityNavigator;

class PlaceClickListener implements View.OnClickListener {
    final CircleMessageAdapter adapter;
    final CircleMessage message;

    PlaceClickListener(CircleMessageAdapter _this, CircleMessage _message) {
        adapter = _this;
        message = _message;
    }

    @Override
    public void onClick(View v) {

        if (message.msgType == 2) {
            // The coupon screen also receives a fixed 1 and a null as further arguments.
            ActivityNavigator.startCouponDetail(adapter.context, message.objectData.objectId,
                    1, null);
        } else if (message.msgType == 3) {
            ActivityNavigator.startPlaceDetail(adapter.context,
                    message.objectData.objectId);
        } else if (message.msgType == 4) {
            ActivityNavigator.startOrganizerDetail(adapter.context, message.objectData.objectId);
        } else if (message.msgType == 4) {
            TagInfo tag = new TagInfo();
            tag.id = Integer.parseInt(message.objectData.objectId.trim());
            ActivityNavigator.startTagDetail(adapter.context, tag);
        }
    }
}
