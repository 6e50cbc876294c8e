/*
 * Stand-in for the Baidu map SDK's SDKInitializer, written for this build (the SDK can't be had
 * here): there is nothing to set up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
