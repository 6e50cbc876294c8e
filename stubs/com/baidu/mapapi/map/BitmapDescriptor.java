/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor, written for this build (the SDK can't be had
 * here): names the drawable resource a marker shows.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
