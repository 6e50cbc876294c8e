/*
 * Stand-in for the QQ SDK's QQToken, written for this build (the SDK can't be had here): the app
 * id a share is made under.
 */
package com.tencent.connect.auth;

public class QQToken {

	final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
