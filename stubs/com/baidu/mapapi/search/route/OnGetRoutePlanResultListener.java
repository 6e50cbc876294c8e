/*
 * Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener, written for this build (the SDK
 * can't be had here).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
