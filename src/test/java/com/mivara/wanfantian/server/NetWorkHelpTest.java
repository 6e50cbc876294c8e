package com.mivara.wanfantian.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mivara.wanfantian.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network state (start-up, every screen): while NetWorkHelp runs, each connectivity change sets MyApplication.networkStatus. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkHelpTest {

	private static void connectivityChanges(Context context, NetworkInfo active) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(active);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsWifiMobileAndOffAsTheConnectionChanges() {
		Context context = RuntimeEnvironment.getApplication();
		ServiceController<NetWorkHelp> service = Robolectric.buildService(NetWorkHelp.class).create();

		connectivityChanges(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetWorkHelp.ConnectionType.WIFI, MyApplication.networkStatus);

		connectivityChanges(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetWorkHelp.ConnectionType.MOBLE, MyApplication.networkStatus);

		// The connection drops.
		connectivityChanges(context, null);
		assertEquals(NetWorkHelp.ConnectionType.OFF, MyApplication.networkStatus);

		// Once stopped, the service no longer follows the network.
		service.destroy();
		connectivityChanges(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetWorkHelp.ConnectionType.OFF, MyApplication.networkStatus);
	}
}
