/*
 * Stand-in for the Baidu map SDK's WalkingRoutePlanOption, written for this build (the SDK can't
 * be had here): start and end of a walking search.
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

	PlanNode from;

	PlanNode to;

	public WalkingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
