/*
 * Stand-in for the Baidu map SDK's DrivingRoutePlanOption, written for this build (the SDK can't
 * be had here): start and end of a driving search.
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	PlanNode from;

	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
