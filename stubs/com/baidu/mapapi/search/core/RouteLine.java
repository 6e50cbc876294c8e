/*
 * Stand-in for the Baidu map SDK's RouteLine, written for this build (the SDK can't be had here):
 * one route as a list of steps.
 */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {

	private final List<RouteStep> steps = new ArrayList<RouteStep>();

	public List<RouteStep> getAllStep() {
		return steps;
	}
}
