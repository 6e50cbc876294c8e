/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch, written for this build (the SDK and its route
 * service can't be had here). Each search answers on the main thread with one route of two steps
 * worked out from the two points alone: head for the destination, straight-line distance in
 * metres, and arrive. Without both points the answer is RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		DrivingRouteLine line = new DrivingRouteLine();
		if (plan(result, line, option.from, option.to, "驾车")) {
			result.getRouteLines().add(line);
		}
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		WalkingRouteLine line = new WalkingRouteLine();
		if (plan(result, line, option.from, option.to, "步行")) {
			result.getRouteLines().add(line);
		}
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result);
			}
		});
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		TransitRouteLine line = new TransitRouteLine();
		if (plan(result, line, option.from, option.to, "乘公交")) {
			result.getRouteLines().add(line);
		}
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private boolean answer(Runnable callback) {
		return listener != null && handler.post(callback);
	}

	/** Fills line with the two steps, or marks result as not found. */
	private static boolean plan(SearchResult result, RouteLine line, PlanNode from, PlanNode to, String mode) {
		if (from == null || to == null || from.location == null || to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return false;
		}
		line.getAllStep().add(new RouteStep(String.format("%s前往目的地，直线距离约%d米", mode, Math.round(distance(from.location, to.location)))));
		line.getAllStep().add(new RouteStep("到达目的地"));
		return true;
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
