package com.mivara.wanfantian.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Network state (start-up, every screen): while NetWorkHelp runs, each connectivity change sets
 * MyApplication.networkStatus, and a screen opened while it is OFF offers the network settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkHelpTest {

	/** The status is a static of the app; later tests start from "not yet known" again. */
	@After
	public void forgetNetworkStatus() {
		MyApplication.networkStatus = null;
	}

	/** An available, connected network of the given type, named as the platform names it. */
	private static NetworkInfo network(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// The shadow leaves the name empty; the receiver tells Wi-Fi from mobile by it.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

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

		connectivityChanges(context, network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertEquals(NetWorkHelp.ConnectionType.WIFI, MyApplication.networkStatus);

		connectivityChanges(context, network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertEquals(NetWorkHelp.ConnectionType.MOBLE, MyApplication.networkStatus);

		// The connection drops.
		connectivityChanges(context, null);
		assertEquals(NetWorkHelp.ConnectionType.OFF, MyApplication.networkStatus);

		// Once stopped, the service no longer follows the network.
		service.destroy();
		connectivityChanges(context, network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertEquals(NetWorkHelp.ConnectionType.OFF, MyApplication.networkStatus);
	}
	@Test
	public void aScreenOpenedOfflineOffersTheNetworkSettings() {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildService(NetWorkHelp.class).create();
		connectivityChanges(context, null);
		assertEquals(NetWorkHelp.ConnectionType.OFF, MyApplication.networkStatus);

		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络设置提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("网络连接不可用,是否进行设置?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		TextView settings = (TextView) dialog.findViewById(R.id.positiveButton);
		assertEquals("设置", settings.getText().toString());
		settings.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
