/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate, written for this build (the SDK can't be had
 * here): a whole new status, or a new centre that keeps the zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final MapStatus status;

	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus current) {
		return status != null ? status : new MapStatus(target, current.zoom);
	}
}
