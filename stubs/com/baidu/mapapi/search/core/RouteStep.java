/*
 * Stand-in for the Baidu map SDK's RouteStep, written for this build (the SDK can't be had here):
 * one step of a route with its spoken instruction.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {

	private final String instructions;

	public RouteStep(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}
}
