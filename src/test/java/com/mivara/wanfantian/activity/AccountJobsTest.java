/*
 * Drives the app's account screens through the same clicks a user makes, under Robolectric. Each
 * test checks the outcome in two places: the device's ParamTable flags and the user records in
 * TestHost's server state. Server replies arrive asynchronously, so results are awaited with
 * TestHost.runUntil rather than asserted right after a click. The third-party sign-in buttons take
 * their identity from the system properties wft.login.openid and wft.login.token. Each test sets
 * them and clears them in a finally block, so no later test inherits one.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** Account jobs (A1–A9): each started from the screen the app starts it from, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs before every test, so no login flag, token or server user from an earlier test carries
	 * into the next.
	 */
	@Before
	public void freshDevice() throws Exception {
		TestHost.reset();
	}

	/** The text of the app's last toast (its own view), or null. */
	private static String toast() {
		// Returns null while no toast has been shown, so the polling lambdas keep waiting instead
		// of failing on the first pass. The text comes from the toast_content TextView inside the
		// toast's view.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/**
	 * The id must belong to an EditText on that screen, or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clears the queue of started activities first, so TestHost.startNext hands back the activity
	 * this click launched and not one queued during setup.
	 */
	private static Activity startedFrom(Activity activity, int id) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		activity.findViewById(id).performClick();
		return TestHost.startNext();
	}

	@Test
	public void a1_loginWithPhoneAndPassword() throws Exception {
		String phone = "13811000001";
		// Registers the phone and password on the server before any screen opens.
		TestHost.account(phone, "secret12");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While logged out, the Me tab (tab_btn_5) opens the login screen, and its intent carries
		// the totab5 action checked here.
		Activity login = startedFrom(main, R.id.tab_btn_5);
		assertEquals("com.mivara.wanfantian.totab5", login.getIntent().getAction());

		// a wrong password shows the server's message and keeps the screen
		type(login, R.id.edt_username, phone);
		type(login, R.id.edt_password, "wrong-pw");
		login.findViewById(R.id.btn_login).performClick();
		// Waits up to 10 s for the server's error toast. The screen stays open and islogin stays
		// false.
		assertTrue(TestHost.runUntil(() -> "手机号或密码错误".equals(toast()), 10000));
		assertFalse(login.isFinishing());
		assertFalse(ParamTable.getBoolean(login, ParamKey.islogin, false));

		// the right one logs in, closes the screen, switches Main to the Me tab and opens add-baby once
		type(login, R.id.edt_password, "secret12");
		login.findViewById(R.id.btn_login).performClick();
		// Success shows first as the screen finishing and then in the stored flags.
		assertTrue(TestHost.runUntil(login::isFinishing, 10000));
		assertTrue(ParamTable.getBoolean(login, ParamKey.islogin, false));
		assertTrue(ParamTable.getBoolean(login, ParamKey.IsLocalLogin, false));
		assertEquals(phone, ParamTable.getString(login, ParamKey.uphone, ""));
		// currentTab is Main's private field, read by reflection. 4 is the zero-based index of
		// tab_btn_5, the same index the fragment tag "4" uses in a9.
		assertEquals(4, (int) ReflectionHelpers.getField(main, "currentTab"));
		// The next queued start must be the add-baby screen with editaction 1. getIntExtra
		// defaults to 0, so a missing extra fails the check.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EditBabyInfoAct.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("editaction", 0));

		// a second login of the same user does not send it there again
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.edt_username, phone);
		type(again, R.id.edt_password, "secret12");
		again.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.runUntil(again::isFinishing, 10000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a login from a detail screen also stores the local-login flag and closes its progress dialog
		ParamTable.putBoolean(again, ParamKey.IsLocalLogin, false);
		// The todetail action selects the login path used when the screen is opened from a detail
		// screen.
		Activity fromDetail = Robolectric.buildActivity(LoginActivity.class, new Intent("com.mivara.wanfantian.todetail")).setup().get();
		type(fromDetail, R.id.edt_username, phone);
		type(fromDetail, R.id.edt_password, "secret12");
		fromDetail.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.runUntil(fromDetail::isFinishing, 10000));
		assertTrue(ParamTable.getBoolean(fromDetail, ParamKey.IsLocalLogin, false));
		// The latest dialog is the login's progress dialog, and it must be dismissed once the
		// screen finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The server's user bound to a sign-in identity (type:markid), or null. */
	private static JSONObject boundUser(String bind) throws Exception {
		// Locks the server state while scanning, as the other readers here do. Returns the first
		// user whose "bind" equals the identity, e.g. "qq:qq-open-1102". optString gives an empty
		// string for users without a bind, so they never match a non-empty identity.
		State st = TestHost.server().state;
		synchronized (st) {
			for (JSONObject u : st.users.values()) {
				if (bind.equals(u.optString("bind"))) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as boundUser, keyed on "phone". Returns null when no user has that phone, which
	 * mistakesShowTheirMessage relies on.
	 */
	private static JSONObject userWithPhone(String phone) throws Exception {
		State st = TestHost.server().state;
		synchronized (st) {
			for (JSONObject u : st.users.values()) {
				if (phone.equals(u.optString("phone"))) {
					return u;
				}
			}
		}
		return null;
	}

	@Test
	public void a2_signInThroughQq() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// without an identity the sign-in is cancelled and nothing is sent
		System.clearProperty("wft.login.openid");
		login.findViewById(R.id.btn_qq).performClick();
		// A predicate that is never true just runs the loop for the full 500 ms, giving any async
		// reply time to arrive before the screen is checked.
		TestHost.runUntil(() -> false, 500);
		assertFalse(login.isFinishing());
		System.setProperty("wft.login.openid", "qq-open-1102");
		try {
			// a sign-in the server refuses shows its message and keeps the screen
			System.setProperty("wft.login.token", "");
			login.findViewById(R.id.btn_qq).performClick();
			assertTrue(TestHost.runUntil(() -> "登录失败，请重试".equals(toast()), 10000));
			assertFalse(login.isFinishing());
			System.clearProperty("wft.login.token");
			// A new login screen is built for the accepted attempt after the token property is
			// cleared.
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.btn_qq).performClick();
			assertTrue(TestHost.runUntil(login::isFinishing, 10000));
		} finally {
			// Cleared in finally, so a failing assertion cannot leave an identity set for the next
			// test.
			System.clearProperty("wft.login.openid");
			System.clearProperty("wft.login.token");
		}
		// The server stores the identity as "qq:" plus the openid. The device's UID and
		// access_token must match that user's uid and token.
		JSONObject user = boundUser("qq:qq-open-1102");
		assertEquals(user.getInt("uid"), Integer.parseInt(ParamTable.getString(login, ParamKey.UID, "0")));
		assertEquals(user.getString("token"), ParamTable.getString(login, ParamKey.access_token, ""));
		assertTrue(ParamTable.getBoolean(login, ParamKey.islogin, false));
		// A default of true is passed, so the check passes only if false was actually stored: a
		// third-party sign-in records IsLocalLogin as false.
		assertFalse(ParamTable.getBoolean(login, ParamKey.IsLocalLogin, true));
	}

	@Test
	public void a3_signInThroughMicroBlog() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.setProperty("wft.login.openid", "wb-uid-1103");
		try {
			login.findViewById(R.id.btn_sinaweibo).performClick();
			assertTrue(TestHost.runUntil(login::isFinishing, 10000));
		} finally {
			System.clearProperty("wft.login.openid");
		}
		// Same check as a2, with the "sinaweibo:" prefix.
		JSONObject user = boundUser("sinaweibo:wb-uid-1103");
		assertEquals(user.getInt("uid"), Integer.parseInt(ParamTable.getString(login, ParamKey.UID, "0")));
		assertTrue(ParamTable.getBoolean(login, ParamKey.islogin, false));
		assertFalse(ParamTable.getBoolean(login, ParamKey.IsLocalLogin, true));
	}

	@Test
	public void a4_signInThroughWeixin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// without an identity WeChat answers cancelled: both screens close, nobody is logged in
		System.clearProperty("wft.login.openid");
		Activity login = startedFrom(main, R.id.tab_btn_5);
		// Opens the btn_weixin entry screen from the login screen. In the cancelled case both
		// screens finish synchronously, so no polling is needed.
		Activity entry = startedFrom(login, R.id.btn_weixin);
		assertTrue(login.isFinishing() && entry.isFinishing());
		assertFalse(ParamTable.getBoolean(main, ParamKey.islogin, false));
		System.setProperty("wft.login.openid", "wx-code-1104");
		try {
			// A new login and entry pair is needed because both earlier screens have finished.
			login = startedFrom(main, R.id.tab_btn_5);
			entry = startedFrom(login, R.id.btn_weixin);
			assertTrue(TestHost.runUntil(entry::isFinishing, 10000));
		} finally {
			System.clearProperty("wft.login.openid");
		}
		assertTrue(ParamTable.getBoolean(main, ParamKey.islogin, false));
		assertEquals(boundUser("weixin:wx-code-1104").getInt("uid"), Integer.parseInt(ParamTable.getString(main, ParamKey.UID, "0")));
		// Polled, since the switch to index 4 may land after the entry screen closes.
		assertTrue(TestHost.runUntil(() -> (int) ReflectionHelpers.getField(main, "currentTab") == 4, 5000));
	}

	@Test
	public void a5_partnerAccountLogin() throws Exception {
		String phone = "13811000005";
		TestHost.account(phone, "secret12");
		// The totab5 action matches the intent used when the login screen comes from the Me tab.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent("com.mivara.wanfantian.totab5")).setup().get();
		Activity deyi = startedFrom(login, R.id.btn_deyilogin);
		assertEquals(DeyiLoginActivity.class, deyi.getClass());
		type(deyi, R.id.edt_username, phone);
		type(deyi, R.id.edt_password, "secret12");
		deyi.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.runUntil(deyi::isFinishing, 10000));
		// The partner screen finishes with result code 100. Feeding that code back to the login
		// screen with receiveResult makes it finish too.
		assertEquals(100, shadowOf(deyi).getResultCode());
		assertTrue(ParamTable.getBoolean(deyi, ParamKey.islogin, false));
		assertTrue(ParamTable.getBoolean(deyi, ParamKey.IsLocalLogin, false));
		assertEquals(phone, ParamTable.getString(deyi, ParamKey.uphone, ""));
		// deyi.getIntent() serves only as the request intent; the check depends on the result code
		// 100.
		shadowOf(login).receiveResult(deyi.getIntent(), 100, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void a6_registerWithSmsCode() throws Exception {
		String phone = "13811000006";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity register = startedFrom(login, R.id.btn_register);
		assertEquals(RegisterActivity.class, register.getClass());
		type(register, R.id.edt_username, phone);
		register.findViewById(R.id.btn_send).performClick();
		// The send button asks the server for an SMS code, and the toast confirms the request was
		// accepted.
		assertTrue(TestHost.runUntil(() -> "验证码已发送".equals(toast()), 10000));
		type(register, R.id.edt_password, "secret12");
		// smsCode(phone) returns the code the server issued for that phone, so the test types
		// exactly what a user would receive.
		type(register, R.id.edt_ValidateCode, TestHost.server().smsCode(phone));
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHost.runUntil(register::isFinishing, 10000));
		assertEquals(100, shadowOf(register).getResultCode());
		assertEquals("注册成功", toast());
		assertTrue(ParamTable.getBoolean(register, ParamKey.islogin, false));
		// UID is stored as text, so the server's integer uid is compared as its decimal string.
		assertEquals(String.valueOf(userWithPhone(phone).getInt("uid")), ParamTable.getString(register, ParamKey.UID, ""));
		shadowOf(login).receiveResult(register.getIntent(), 100, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void a7_resetForgottenPassword() throws Exception {
		String phone = "13811000007";
		TestHost.account(phone, "secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity find = startedFrom(login, R.id.btn_findpassword);
		assertEquals(FindPasswordActivity.class, find.getClass());
		type(find, R.id.edt_username, phone);
		find.findViewById(R.id.btn_send).performClick();
		assertTrue(TestHost.runUntil(() -> "验证码已发送".equals(toast()), 10000));
		type(find, R.id.edt_password, "newpass34");
		type(find, R.id.edt_ValidateCode, TestHost.server().smsCode(phone));
		find.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHost.runUntil(find::isFinishing, 10000));
		assertEquals("密码修改成功", toast());
		// The server's stored password becomes the new one, while the device stays logged out
		// because a reset does not sign in.
		assertEquals("newpass34", userWithPhone(phone).getString("password"));
		assertFalse(ParamTable.getBoolean(find, ParamKey.islogin, false));
	}

	@Test
	public void a8_bindPhoneBoundElsewhere() throws Exception {
		String phone = "13811000008";
		TestHost.account(phone, "secret12");
		// owner is the server's own JSONObject for this phone, so the last assertion sees the
		// field the server removed from it.
		JSONObject owner = userWithPhone(phone);
		// a user signed in through QQ has no phone yet
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.setProperty("wft.login.openid", "qq-open-1108");
		try {
			login.findViewById(R.id.btn_qq).performClick();
			assertTrue(TestHost.runUntil(login::isFinishing, 10000));
		} finally {
			System.clearProperty("wft.login.openid");
		}
		// The profile screen opened after the btn_qq sign-in. Its fl_phone row leads to the
		// bind-phone screen.
		Activity profile = Robolectric.buildActivity(EditUserInfo.class).setup().get();
		Activity bind = startedFrom(profile, R.id.fl_phone);
		assertEquals(BindingPhoneActivity.class, bind.getClass());
		type(bind, R.id.edt_username, phone);
		bind.findViewById(R.id.btn_send).performClick();
		assertTrue(TestHost.runUntil(() -> "验证码已发送".equals(toast()), 10000));
		type(bind, R.id.edt_password, "bindpw12");
		type(bind, R.id.edt_ValidateCode, TestHost.server().smsCode(phone));
		bind.findViewById(R.id.btn_register).performClick();
		// the phone is bound elsewhere: the app asks, and confirming unbinds it there
		// (the screen's progress dialog is an AlertDialog too: wait for the question)
		assertTrue(TestHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		assertFalse(bind.isFinishing());
		// Confirms with the positive button, which unbinds the phone from the other account and
		// binds it to the signed-in one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.runUntil(bind::isFinishing, 10000));
		assertEquals("绑定成功", toast());
		assertEquals(phone, ParamTable.getString(bind, ParamKey.uphone, ""));
		assertEquals(phone, boundUser("qq:qq-open-1108").getString("phone"));
		assertFalse(owner.has("phone"));
	}

	@Test
	public void a9_logoutFromMeTab() throws Exception {
		// Logs the device in directly, without going through the login screen.
		TestHost.login("13811000009", "secret12");
		String token = ParamTable.getString(RuntimeEnvironment.getApplication(), ParamKey.access_token, "");
		JSONObject user = userWithPhone("13811000009");
		// Before logout, the device's token must equal the one the server holds for the user.
		assertEquals(user.getString("token"), token);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_btn_5).performClick();
		// Runs for a second so the Me tab's fragment is attached before its view is used.
		TestHost.runUntil(() -> false, 1000);
		// Fragment tag "4" is the Me tab. btn_exit opens a confirm dialog, and its positiveButton
		// is clicked next.
		main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Cleared after the confirm click, so the login screen asserted at the end is the one the
		// logout flow starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertTrue(TestHost.runUntil(() -> !ParamTable.getBoolean(main, ParamKey.islogin, false), 10000));
		assertEquals("", ParamTable.getString(main, ParamKey.UID, ""));
		assertEquals("", ParamTable.getString(main, ParamKey.access_token, ""));
		// user is the server's live record, so this shows the logout also emptied the token there.
		assertEquals("", user.getString("token"));
		assertEquals(0, (int) ReflectionHelpers.getField(main, "currentTab"));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// After logout Main is back on tab index 0, and the login screen is started with action
		// totab1.
		assertEquals("com.mivara.wanfantian.totab1", next.getAction());
	}

	/** Mistakes the screens check for show their message and send nothing; the server's own show its message. */
	@Test
	public void mistakesShowTheirMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the phone is typed, so the device catches the empty password and shows its toast at
		// once, without polling.
		type(login, R.id.edt_username, "13811000010");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名或密码不能为空", toast());
		Activity register = startedFrom(login, R.id.btn_register);
		register.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入手机号", toast());
		// Ten digits fail the format check before any request is sent. This is confirmed below by
		// the server having no code for that number after 300 ms.
		type(register, R.id.edt_username, "1381100001");
		register.findViewById(R.id.btn_send).performClick();
		assertEquals("手机号格式不正确", toast());
		TestHost.runUntil(() -> false, 300);
		assertNull(TestHost.server().smsCode("1381100001"));
		// a wrong code: the server's message, no login
		type(register, R.id.edt_username, "13811000010");
		register.findViewById(R.id.btn_send).performClick();
		assertTrue(TestHost.runUntil(() -> "验证码已发送".equals(toast()), 10000));
		type(register, R.id.edt_password, "secret12");
		// Prefixing "0" makes the typed code differ from the issued one (an issued 123456 is typed
		// as 0123456), so the server's own check refuses it.
		type(register, R.id.edt_ValidateCode, "0" + TestHost.server().smsCode("13811000010"));
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(TestHost.runUntil(() -> "验证码错误".equals(toast()), 10000));
		assertFalse(register.isFinishing());
		assertFalse(ParamTable.getBoolean(register, ParamKey.islogin, false));
		// No account is created for the phone.
		assertNull(userWithPhone("13811000010"));
	}
}
