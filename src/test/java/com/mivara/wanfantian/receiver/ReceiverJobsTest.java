/*
 * Sends the broadcasts the app receives (boot completed, a fired reminder alarm and push-service
 * pass-through messages) and checks the alarms, notifications, stored sessions and started screens
 * that follow. Each test resets TestHost and stores a version code. push() builds the push intent,
 * then idles the main looper so receivers finish before the asserts. A tap on a notification is
 * replayed by starting WelcomeActivity with the notification's saved content intent, then draining
 * the started-activity queue to see which screen it hands over to.
 */
package com.mivara.wanfantian.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.activity.ChatDetaiAct;
import com.mivara.wanfantian.activity.CouponDetailExActivity;
import com.mivara.wanfantian.activity.OrganizerDetailActivity;
import com.mivara.wanfantian.activity.PlaceDetailExActivity;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.activity.TopicDetailAct;
import com.mivara.wanfantian.activity.WelcomeActivity;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.SessionTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/** System jobs that arrive as broadcasts (jobs.md S4–S7, S9): the weekly reminder after a reboot, push messages, opening a notification. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {
	/**
	 * The application, set in freshInstall before each test and used by every helper.
	 */
	private Application app;

	/** Each test is a fresh install that has already been through the guide once. */
	@Before
	public void freshInstall() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
		ParamTable.putInt(app, ParamKey.versionCode, 1);
	}

	/** What the push service broadcasts to the app for a pass-through message (action 10001). */
	private void push(JSONObject payload) {
		Intent intent = new Intent("com.igexin.sdk.action.YOUR_APP_ID");
		intent.setPackage(app.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.toString().getBytes(StandardCharsets.UTF_8));
		intent.putExtra("taskid", "t1");
		intent.putExtra("messageid", "m1");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Builds a type 7 message whose "info" holds a JSON string, not an object. Inside it is the
	 * sender's uid, name and one text part (t 1). "time" is in seconds.
	 */
	private static JSONObject chat(int fromUid, String name, String text) throws Exception {
		JSONObject info = new JSONObject().put("uid", fromUid).put("username", name).put("img", "").put("id", 7001)
				.put("info", new JSONArray().put(new JSONObject().put("t", 1).put("val", text)));
		return new JSONObject().put("id", "7001").put("type", 7).put("title", name).put("info", info.toString())
				.put("time", System.currentTimeMillis() / 1000);
	}

	@Test
	public void s4_afterARebootTheReminderIsSetForNineOClockSevenDaysAfterTheLastStart() {
		// Last start two days ago, so the expected trigger is nine o'clock on the day five days
		// from now.
		long lastOpen = System.currentTimeMillis() - 2 * 86400000L;
		ParamTable.putLong(app, ParamKey.LastOpenTime, lastOpen);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull("alarm set", alarm);
		Calendar at = Calendar.getInstance();
		// Adds seven days to the last start, then sets the time of day to 09:00:00.000 in the
		// default time zone, as the receiver is expected to.
		at.setTimeInMillis(lastOpen + 7 * 86400000L);
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		// The alarm's PendingIntent must target AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void s5_theReminderAlarmShowsTheNotificationOnce() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires the alarm that the boot broadcast scheduled, so AlarmReceiver runs as it would at
		// the set time.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, notifications().size());
		Notification shown = notifications().get(0);
		assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.custom_notice_tips), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Showing the reminder sets isShowAlarm, the flag the second boot below relies on.
		assertTrue(ParamTable.getBoolean(app, ParamKey.isShowAlarm, false));

		// Once shown, a reboot no longer sets the reminder.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void s6_aPushedNoticeShowsANotification() throws Exception {
		// A notice of type 4 with id "12"; the notification is then looked up under that same
		// number.
		push(new JSONObject().put("id", "12").put("type", 4).put("title", "新场馆").put("info", "海洋馆开张").put("time", 1700000000));

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
		assertNotNull("notification 12", shown);
		assertEquals("新场馆", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("海洋馆开张", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void s6_aPushedChatIsStoredAndShownInTheOpenChat() throws Exception {
		// Logs in a member and builds MainActivity, so the app counts as open and the pushed chat
		// is stored for that uid.
		TestHost.login("13810000001", "pw123456");
		int me = ParamTable.getInt(app, ParamKey.UID, 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The chat screen is opened for uid 4242, the same sender that the pushed message comes
		// from.
		ChatDetaiAct open = Robolectric.buildActivity(ChatDetaiAct.class, new Intent(app, ChatDetaiAct.class)
				.putExtra("chatReceiveId", 4242).putExtra("chatReceiveUserFace", "").putExtra("chatReceiveNickName", "小明妈妈")).setup().get();

		push(chat(4242, "小明妈妈", "周末一起去海洋馆吗"));

		@SuppressWarnings("unchecked")
		List<SessionBean> sessions = SessionTable.getSessions(app, me);
		assertEquals(1, sessions.size());
		assertEquals("周末一起去海洋馆吗", sessions.get(0).content);
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(open).contains("周末一起去海洋馆吗"), 3000));
		assertEquals("no notification while the app is open", 0, notifications().size());
		// The open chat has read it.
		assertEquals(0, SessionTable.getUnreadCount(app));
	}

	@Test
	public void s7_tappingANotificationStartsTheAppAndOpensItsScreen() throws Exception {
		push(new JSONObject().put("id", "3").put("type", 1).put("title", "暑期专题").put("info", "玩水好去处").put("time", 1700000000));
		// The notification's content intent must lead to the splash screen first, not to the
		// topic.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
		// The splash screen finishes once it hands over. The next started screen is MainActivity,
		// then the topic named by the notice's id.
		assertTrue(TestHost.runUntil(welcome::isFinishing, 10000));
		assertTrue(TestHost.startNext() instanceof MainActivity);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TopicDetailAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", opened.getStringExtra("topicid"));
	}

	/** Each notice type leads to its own screen, also when the main screen is already running. */
	@Test
	public void s7_eachNoticeTypeOpensItsScreen() throws Exception {
		// Each row holds the notice type, the notification id, the expected screen, the extra key
		// and the expected value. For type 7 the id is the sender's uid 4244, not the message id
		// in the payload. Type 6 expects no screen.
		String[][] expected = {
				{"2", "21", CouponDetailExActivity.class.getName(), "coupnid", "21"},
				{"3", "31", CouponDetailExActivity.class.getName(), "coupnid", "31"},
				{"4", "41", PlaceDetailExActivity.class.getName(), "place_id", "41"},
				{"5", "51", OrganizerDetailActivity.class.getName(), "organizerid", "51"},
				{"6", "61", null, null, null},
				{"7", "4244", ChatDetaiAct.class.getName(), "chatReceiveId", "4244"}};
		for (String[] each : expected) {
			push(each[0].equals("7") ? chat(4244, "小红爸爸", "在吗")
					: new JSONObject().put("id", each[1]).put("type", Integer.parseInt(each[0])).put("title", "t").put("info", "i").put("time", 1700000000));
		}
		// Builds the main screen first, so every tap below finds it running, and clears the
		// intents queued so far.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String[] each : expected) {
			Intent tap = shadowOf(shadowOf(manager).getNotification(Integer.parseInt(each[1])).contentIntent).getSavedIntent();
			// Only create() runs, so isFinishing shows the splash hands over already during
			// creation.
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).create().get();
			assertTrue("splash hands over at once", welcome.isFinishing());
			assertTrue(TestHost.startNext() instanceof MainActivity);
			Intent opened = null;
			// Drains every started intent and keeps the last one that is not MainActivity; it
			// stays null when only MainActivity was started.
			for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
				opened = next.getComponent().getClassName().equals(MainActivity.class.getName()) ? opened : next;
			}
			if (each[2] == null) {
				assertEquals("type " + each[0] + " stays on the home tab", null, opened);
				continue;
			}
			assertEquals("type " + each[0], each[2], opened.getComponent().getClassName());
			// Extras can be stored as numbers or strings, so both sides are compared as strings.
			Object id = opened.getExtras().get(each[3]);
			assertEquals("type " + each[0], each[4], String.valueOf(id));
		}
	}
}
