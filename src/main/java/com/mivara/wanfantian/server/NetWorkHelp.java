package com.mivara.wanfantian.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/**
 * Watches connectivity while it runs: NetworkChangeReceiver is registered for CONNECTIVITY_CHANGE
 * in onCreate and writes each new state to MyApplication.networkStatus; onDestroy unregisters it.
 */
public class NetWorkHelp extends Service {

	public enum ConnectionType {
		WIFI, MOBLE, OFF
	}

	/**
	 * Written by the receiver on every change.
	 */
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;

	private NetworkChangeReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new NetworkChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
