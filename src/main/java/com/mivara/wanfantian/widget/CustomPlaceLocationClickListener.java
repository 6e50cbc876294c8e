/*
 * Captures a place name, an address and a latitude/longitude pair when built, and on click passes
 * them with the CustomPlaceView's context to ActivityNavigator.startAllPlace.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

import com.mivara.wanfantian.untils.ActivityNavigator;

class CustomPlaceLocationClickListener implements View.OnClickListener {
    final CustomPlaceView placeView;
    final String placeName;
    final String placeAddress;
    final double latitude;
    final double longitude;

    /**
     * The values are copied into final fields here, so later changes to their source are not seen
     * at click time.
     */
    CustomPlaceLocationClickListener(CustomPlaceView customPlaceView, String s, String s1, double d, double d1) {
        this.placeView = customPlaceView;
        this.placeName = s;
        this.placeAddress = s1;
        this.latitude = d;
        this.longitude = d1;
    }

    public void onClick(View view) {
        ActivityNavigator.startAllPlace(this.placeView.context, this.placeName, this.placeAddress, this.latitude, this.longitude);
    }
}
