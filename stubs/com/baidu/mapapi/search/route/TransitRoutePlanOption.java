/*
 * Stand-in for the Baidu map SDK's TransitRoutePlanOption, written for this build (the SDK can't
 * be had here): start and end of a public transport search.
 */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

	PlanNode from;

	PlanNode to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	/** The stand-in's route does not depend on the city. */
	public TransitRoutePlanOption city(String city) {
		return this;
	}
}
