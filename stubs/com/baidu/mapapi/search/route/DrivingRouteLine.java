/*
 * Stand-in for the Baidu map SDK's DrivingRouteLine, written for this build (the SDK can't be had
 * here).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
}
