/*
 * Stand-in for the Baidu location SDK's LocationClient, written for this build (the SDK can't be
 * had here). start() and requestLocation() report one fix on the main thread to the registered
 * listeners while the client is started. The fix is the one the system properties name:
 * wft.location.lat, wft.location.lng (default 30.575301, 114.274878, the centre of Wuhan),
 * wft.location.city (city name, default 武汉) and wft.location.citycode (default 027).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private boolean started;

	private boolean reportPending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The options change nothing here. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started) {
			started = true;
			report();
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	/** Posts one fix; requests made before it is delivered share it. */
	private void report() {
		if (reportPending) {
			return;
		}
		reportPending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				reportPending = false;
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("wft.location.lat", "30.575301")),
						Double.parseDouble(System.getProperty("wft.location.lng", "114.274878")),
						System.getProperty("wft.location.city", "武汉"),
						System.getProperty("wft.location.citycode", "027"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
