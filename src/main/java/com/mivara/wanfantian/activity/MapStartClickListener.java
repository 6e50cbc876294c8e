/*
 * Click listener that sets MapActivity's firstLocate flag to true and then starts its
 * locationClient.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class MapStartClickListener implements View.OnClickListener {

    final MapActivity mapActivity;

    MapStartClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View v) {
        // Set before start, so any location result produced by this start sees the flag already
        // raised.
        mapActivity.firstLocate = true;
        mapActivity.locationClient.start();
    }
}
