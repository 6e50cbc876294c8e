/*
 * Replacement for the maker's app-info helper (com.common.lib.util.AppInfoUtil), written for this
 * build: version name and code from the package manager, dp to pixels from the display metrics.
 */
package com.common.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

public class AppInfoUtil {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
