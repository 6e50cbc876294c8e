/*
 * Replacement for the maker's app-info helper (com.base.framework.util.AppInfoUtil), written for
 * this build: version code from the package manager; the channel is the application meta-data
 * value "CHANNEL" of the manifest, "" when absent.
 */
package com.base.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

	public static int getVersionCode(Context context) {
		return com.common.lib.util.AppInfoUtil.getVersionCode(context);
	}

	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
