/*
 * Stand-in for the Baidu analytics SDK's StatService, written for this build (the SDK can't be
 * had here): page and event statistics are dropped.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
