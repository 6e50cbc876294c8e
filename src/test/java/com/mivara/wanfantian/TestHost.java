package com.mivara.wanfantian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.WanfantianDatabase;
import com.mivara.wanfantian.untils.AssetDatabaseManager;
import com.mivara.wanfantian.untils.ChatMessageSender;
import com.mivara.wanfantian.untils.DataCache;
import com.mivara.wanfantian.untils.LocationHelper;
import com.mivara.wanfantian.untils.NotificationHelper;
import com.mivara.wanfantian.untils.ShareUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The host's part in tests and the start: the stand-in server, the looper, screens the app starts. */
public final class TestHost {
	private static StubServer server;

	private TestHost() {
	}

	/** Starts the stand-in server once on a free port and points the app's HTTP client at it. */
	public static StubServer server() throws IOException {
		if (server == null) {
			server = StubServer.start(0);
		}
		// Set on every call: each Robolectric sandbox holds its own copy of this class and its own server.
		System.setProperty("wft.server", server.origin());
		return server;
	}

	/**
	 * Call from @Before: drops what an earlier test left in the app's statics (they outlive the test's
	 * application: singletons holding its context, the settings cache, the event bus, the running flag,
	 * the stand-ins' settings), then starts the server and sets up the device.
	 */
	public static void reset() throws IOException {
		WanfantianDatabase database = ReflectionHelpers.getStaticField(WanfantianDatabase.class, "instance");
		if (database != null) {
			database.getDatabase().close();
		}
		for (Class<?> type : new Class<?>[] {WanfantianDatabase.class, DataCache.class, NotificationHelper.class, LocationHelper.class,
				ChatMessageSender.class, ShareUtils.class, AssetDatabaseManager.class}) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ParamTable.clearCache();
		MainActivity.isRunning = false;
		for (String key : new String[] {"wft.login.openid", "wft.login.token", "wft.location.lat", "wft.location.lng", "wft.location.city", "wft.location.citycode"}) {
			System.clearProperty(key);
		}
		server();
		device();
	}

	/** Sends one request straight to the stand-in server (plain JSON in "p") and returns its answer. */
	public static JSONObject post(String path, JSONObject request) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server().origin() + path).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("p=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Makes sure the server holds an account for the phone (registered with the SMS code it sends). */
	public static void account(String phone, String password) throws IOException, JSONException {
		post("/user/login/getcode", new JSONObject().put("phone", phone));
		post("/user/login/register", new JSONObject().put("phone", phone).put("password", password).put("code", server().smsCode(phone)));
	}

	/** Registers the phone on the server if needed, then logs in through the app's own login screen (waits for this account, not an earlier session). */
	public static void login(String phone, String password) throws Exception {
		account(phone, password);
		device();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(phone);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		if (!runUntil(() -> login.isFinishing() && ParamTable.getBoolean(login, ParamKey.islogin, false)
				&& phone.equals(ParamTable.getString(login, ParamKey.uphone, "")), 10000)) {
			throw new AssertionError("login failed: " + visibleText(login));
		}
	}

	/** The device as the app finds it: a Wi-Fi connection and the phone-state permission granted. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Lets the main looper and the app's background requests run until the condition holds. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Creates, starts and resumes the screen that the app asked for last, as the system would. */
	public static Activity startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of every shown TextView (buttons and edits included) of a screen, in layout order. */
	public static String visibleText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString().trim();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
