/*
 * Stand-in for the Baidu map SDK's BaiduMap, written for this build (the SDK can't be had here):
 * it keeps the map status, the location dot and the overlays it is given, tells the status
 * listener of each status change and reports the map as loaded on the main thread as soon as a
 * loaded callback is set.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus.Builder().build();

	private boolean myLocationEnabled;

	private MyLocationData myLocationData;

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	private OnMapStatusChangeListener statusListener;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = myLocationEnabled ? data : null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.applyTo(status);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
		}
		status = next;
		if (statusListener != null) {
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}
}
