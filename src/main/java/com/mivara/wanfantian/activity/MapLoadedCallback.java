/*
 * Once the map has loaded, this callback puts a named marker at the activity's place and then
 * animates the camera to centre on that point.
 */
package com.mivara.wanfantian.activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

class MapLoadedCallback implements BaiduMap.OnMapLoadedCallback {
    private final MapActivity activity;

    MapLoadedCallback(final MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLoaded() {
        try {
            // Coordinates are stored as strings. A null, blank or non-numeric latitude or
            // longitude throws here, and the catch then skips both the marker and the camera move.
            LatLng ll = new LatLng(Double.parseDouble(activity.place.getLatitude()), Double
                    .parseDouble(activity.place.getLongitude()));
            activity.addMarker(ll, activity.place.getName());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            activity.baiduMap.animateMapStatus(u);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
