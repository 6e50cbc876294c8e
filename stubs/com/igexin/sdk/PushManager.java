/*
 * Stand-in for the push SDK's PushManager (com.igexin.sdk), written for this build (the push
 * service can't be had here): no message ever arrives. After initialize it has the fixed client
 * id "standin0000000000000000000000cid" (null before), and binding or unbinding an alias succeeds.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		clientId = "standin0000000000000000000000cid";
	}

	public void turnOnPush(Context context) {
	}

	public String getClientid(Context context) {
		return clientId;
	}

	public boolean bindAlias(Context context, String alias) {
		return true;
	}

	public boolean unBindAlias(Context context, String alias) {
		return true;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}
}
