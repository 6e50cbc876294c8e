/*
 * Stand-in for the Baidu map SDK's TransitRoutePlanOption, written for this build (the SDK can't
 * be had here): start, end and city of a public transport search.
 */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

	PlanNode from;

	PlanNode to;

	String city;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}
}
