/*
 * Stand-in for the micro-blog SDK's Utility, written for this build (the SDK can't be had here).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
