/*
 * Checks app-wide behaviour of the running app. It covers the push alias upload, stored location,
 * network watch, update offer and download, tabs and unread badges, the double-back exit, and an
 * expired login. Most tests launch the app through StartJobsTest.launch, drive it with clicks,
 * broadcasts and main-looper idling, and compare ParamTable values with the server state or with
 * what Robolectric's shadows recorded. Tests that change process-wide state restore it in a
 * finally block: system properties, the seeded version, the security manager and
 * MyApplication.networkStatus. dialogText flattens a dialog's visible text so tests can match on
 * message content.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.circle.CouponListFragment;
import com.mivara.wanfantian.circle.DiscoverFragment;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.server.NetWorkHelp;
import com.mivara.wanfantian.view.UpgradeDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import server.State;

/** System jobs of the running app (jobs.md S9–S15): push alias, location, network, update, tabs and badges, exit, expired login. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	/**
	 * The application context, taken again in each test after the reset.
	 */
	private Application app;

	/** Each test is a fresh install that has already been through the guide once. */
	@Before
	public void freshInstall() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
		// Stored before every launch. s12 raises the server's version_code to 2.
		ParamTable.putInt(app, ParamKey.versionCode, 1);
	}

	private MainActivity main() throws Exception {
		// The 500 ms run lets startup requests and receivers settle before the test continues.
		MainActivity main = (MainActivity) StartJobsTest.launch(null);
		TestHost.runUntil(() -> false, 500);
		return main;
	}

	@Test
	public void s9_afterLoginThePushClientIsBoundToTheUsersAlias() throws Exception {
		main();
		TestHost.login("13810100001", "pw123456");
		// The alias is the UID, two underscores and the first ten characters of the token. For
		// example, UID "17" with token "abcdefghijklmn" gives "17__abcdefghij"; substring throws
		// if the token is shorter than ten.
		String alias = ParamTable.getString(app, ParamKey.UID, "") + "__" + ParamTable.getString(app, ParamKey.access_token, "").substring(0, 10);
		assertEquals(alias, ParamTable.getString(app, ParamKey.LastUploadAlias, ""));
		// The uploaded client id must equal the push client's own id for this context.
		assertEquals(PushManager.getInstance().getClientid(app), ParamTable.getString(app, ParamKey.LastUploadCid, ""));
	}

	@Test
	public void s10_theLocationLandsInTheParamTable() throws Exception {
		System.setProperty("wft.location.lat", "30.6");
		System.setProperty("wft.location.lng", "114.3");
		System.setProperty("wft.location.city", "武汉市江汉区");
		try {
			main();
			assertEquals("30.6", ParamTable.getString(app, ParamKey.latitude, ""));
			assertEquals("114.3", ParamTable.getString(app, ParamKey.lontitude, ""));
			assertEquals("武汉市江汉区", ParamTable.getString(app, ParamKey.city, ""));
			// citycode is not among the supplied properties; the app stores it itself.
			assertEquals("027", ParamTable.getString(app, ParamKey.citycode, ""));
		} finally {
			System.clearProperty("wft.location.lat");
			System.clearProperty("wft.location.lng");
			System.clearProperty("wft.location.city");
		}
	}

	@Test
	public void s11_mainStartsTheNetworkWatchAndANewScreenOffersTheSettingsWhenTheNetworkIsGone() throws Exception {
		main();
		// Main's launch started NetWorkHelp. Its intent is reused here to create the service, so
		// the service can react to the broadcast below.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NetWorkHelp.class.getName(), started.getComponent().getClassName());
		ServiceController<NetWorkHelp> watch = Robolectric.buildService(NetWorkHelp.class, started).create();
		try {
			// Removing the active network, broadcasting CONNECTIVITY_ACTION and idling the main
			// looper delivers the change. The watch then records OFF in
			// MyApplication.networkStatus.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(NetWorkHelp.ConnectionType.OFF, MyApplication.networkStatus);
			// A screen created while offline shows a dialog whose text contains the no-network
			// message.
			Robolectric.buildActivity(MessageListAct.class).setup();
			assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("网络连接不可用"));
		} finally {
			watch.destroy();
			// networkStatus is static, so it is reset to keep later tests from starting offline.
			MyApplication.networkStatus = null;
		}
	}

	@Test
	public void s12_aNewerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		State state = TestHost.server().state;
		JSONObject version;
		synchronized (state) {
			// Raises the seeded version to 2 with new release notes, under the state lock. The
			// finally block puts back 1 and the earlier notes.
			version = state.seed.getJSONObject("version");
			version.put("version_code", 2).put("versioninfo", "新增亲子活动专题");
		}
		try {
			main();
			Dialog offer = ShadowDialog.getLatestDialog();
			assertTrue(offer instanceof UpgradeDialog && offer.isShowing());
			assertTrue(dialogText(offer).contains("新增亲子活动专题"));

			// The device accepts the downloaded package as this app, signed with its key.
			PackageManager pm = app.getPackageManager();
			Signature key = new Signature("3082016d");
			// The installed package gets one signature. The downloaded archive is registered below
			// with the same package name and signature, so the device treats the file as this app.
			shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
			File apkDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/apk");

			offer.findViewById(R.id.btn_upgrade_confirm).performClick();
			assertFalse(offer.isShowing());
			// Confirming hides the offer and posts a progress notification with id 10000.
			assertNotNull("progress notification", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10000));
			long end = System.currentTimeMillis() + 10000;
			File[] apks = null;
			// The download writes a real file, so the directory is polled every 20 ms for up to 10
			// s until it holds a non-empty file.
			while ((apks == null || apks.length == 0 || apks[0].length() == 0) && System.currentTimeMillis() < end) {
				apks = apkDir.listFiles();
				Thread.sleep(20);
			}
			assertTrue("APK downloaded", apks != null && apks.length == 1);
			PackageInfo archive = new PackageInfo();
			archive.packageName = app.getPackageName();
			archive.signatures = new Signature[] {key};
			// Registered only once the file exists, since the archive info is keyed by the file's
			// path.
			shadowOf(pm).setPackageArchiveInfo(apks[0].getPath(), archive);

			assertTrue(TestHost.runUntil(() -> {
				// peek leaves the intent queued, so getNextStartedActivity below reads the same
				// ACTION_VIEW install request.
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}, 10000));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apks[0].getPath(), install.getData().getPath());
		} finally {
			synchronized (state) {
				version.put("version_code", 1).put("versioninfo", "修复了一些问题");
			}
		}
	}

	@Test
	public void s13_tabsSwitchAndTheBadgesShowUnreadNewsAndChats() throws Exception {
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// tab_btn_2 shows the fragment tagged "1", and the totab4 broadcast shows the one tagged
		// "3", so the tags are zero-based tab indices.
		main.findViewById(R.id.tab_btn_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof DiscoverFragment);
		app.sendBroadcast(new Intent("com.mivara.wanfantian.totab4"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("3") instanceof CouponListFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("3").isVisible());
		// While logged out, the fifth tab starts the login screen instead of switching to its
		// fragment.
		main.findViewById(R.id.tab_btn_5).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("com.mivara.wanfantian.totab5", login.getAction());

		// Logged in, each resume asks for the profile; the news count and an incoming chat show as badges.
		TestHost.login("13810100013", "pw123456");
		int uid = ParamTable.getInt(app, ParamKey.UID, 0);
		// resetNew sets the username on the server. The resume below must fetch it into
		// ParamTable.
		TestHost.post("/user/info/resetNew", new JSONObject().put("uid", uid).put("token", ParamTable.getString(app, ParamKey.access_token, "")).put("username", "小玩家"));
		State state = TestHost.server().state;
		synchronized (state) {
			// One notice for this user marked is_new 1 gives the news badge its count of "1".
			state.notices.put(990013, new JSONObject().put("id", 990013).put("uid", uid).put("type", 4).put("title", "新活动").put("message", "周末亲子游").put("is_new", 1).put("time", 1700000000));
		}
		screen.pause().resume();
		assertTrue(TestHost.runUntil(() -> "小玩家".equals(ParamTable.getString(app, ParamKey.username, "")), 5000));
		TextView newsBadge = main.findViewById(R.id.tv_msg);
		assertEquals(View.VISIBLE, newsBadge.getVisibility());
		assertEquals("1", newsBadge.getText().toString());
		// A push broadcast with action 10001 carries the chat as the UTF-8 bytes of a JSON payload
		// of type 7. Handling it sets the circle badge to "1".
		Intent chat = new Intent("com.igexin.sdk.action.YOUR_APP_ID").setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", new JSONObject().put("id", "1").put("type", 7).put("title", "小明妈妈").put("time", 1700000000)
						.put("info", new JSONObject().put("uid", 4243).put("username", "小明妈妈").put("img", "").put("id", 9)
								.put("info", new JSONArray().put(new JSONObject().put("t", 1).put("val", "你好"))).toString())
						.toString().getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(chat);
		shadowOf(Looper.getMainLooper()).idle();
		TextView circleBadge = main.findViewById(R.id.tv_circle_msg);
		assertEquals(View.VISIBLE, circleBadge.getVisibility());
		assertEquals("1", circleBadge.getText().toString());
	}

	@Test
	public void s14_backTwiceLeavesTheApp() throws Exception {
		MainActivity main = main();
		shadowOf(app).clearStartedServices();
		// The first back press only shows the try-again toast and keeps Main open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.try_agin_text), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
		assertFalse(main.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// Swaps in a security manager that allows everything but turns System.exit into a
		// SecurityException. This lets the second back press be observed without ending the test
		// JVM; the original is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second press did not call exit.
			fail("the app exits");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		// Leaving also stops the NetWorkHelp service.
		assertEquals(NetWorkHelp.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void s15_anExpiredLoginBringsTheReloginDialogAndLogsOut() throws Exception {
		TestHost.login("13810100015", "pw123456");
		// The same account logs in elsewhere, so the app's token is no longer the server's.
		TestHost.post("/user/login/localin", new JSONObject().put("phone", "13810100015").put("password", "pw123456"));

		MessageListAct messages = Robolectric.buildActivity(MessageListAct.class).setup().get();
		// The message screen's request is answered as an expired login, and the wait matches the
		// relogin text in the dialog that appears.
		assertTrue(TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.relogin_text)), 5000));
		// Confirming logs the device out, empties the token, starts the login screen with action
		// totab1 and closes the message screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(() -> !ParamTable.getBoolean(app, ParamKey.islogin, false), 5000));
		assertEquals("", ParamTable.getString(app, ParamKey.access_token, ""));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("com.mivara.wanfantian.totab1", login.getAction());
		assertTrue(messages.isFinishing());
	}

	private static String dialogText(Dialog dialog) {
		// Walks the decor view depth first and joins each TextView's text with " | ". Buttons and
		// inputs are TextView subclasses, so their text is included.
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
