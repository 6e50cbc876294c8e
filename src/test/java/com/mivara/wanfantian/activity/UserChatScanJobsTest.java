/*
 * Drives the app's profile, follow, follower-list, chat and QR scanner screens under Robolectric
 * against the in-process test server that TestHost reaches, and checks both what the screens show
 * and what the server state records. Each test starts from TestHost.reset, creates accounts with
 * user and logs one in. It then seeds server marks or local chat rows and walks the screens the
 * way taps reach them, using TestHost.startNext to pick up each started activity and
 * TestHost.runUntil to wait for network results. scanPicture builds a real QR picture, serves its
 * path through the PickedPictures provider and feeds it to the scanner, and the Q tests then read
 * toasts, dialogs and started intents.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.database.ChatMessageDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.widget.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import server.State;

/** Other users, chat and the scanner (jobs.md U1–U4, Q1–Q3), reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class UserChatScanJobsTest {
	/**
	 * Set fresh before each test; used for the UID preference, string resources, the cache
	 * directory and the shadowed queue of started activities.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The reset comes first so that accounts, marks, codes and chats from earlier tests do not
		// leak into this one.
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers the phone with a fixed password, then scans the server's user records for it and
	 * returns that record itself, so a later put on it changes what the server serves; a phone
	 * with no match ends the test with an AssertionError carrying the phone.
	 */
	private static JSONObject user(String phone) throws Exception {
		TestHost.account(phone, "pw123456");
		for (JSONObject u : TestHost.server().state.users.values()) {
			if (phone.equals(u.optString("phone"))) {
				return u;
			}
		}
		throw new AssertionError(phone);
	}

	/** Opens a user's profile from the main screen the way avatars do, and waits for it to load. */
	private static UserInfoActivity profile(int uid) throws Exception {
		// MainActivity is built only to have an activity to launch from; startUserInfo takes the
		// uid as a string, and startNext then brings up the UserInfoActivity it started.
		ActivityNavigator.startUserInfo(Robolectric.buildActivity(MainActivity.class).setup().get(), String.valueOf(uid));
		UserInfoActivity profile = (UserInfoActivity) TestHost.startNext();
		// userInfo stays null until the profile request answers, so the assertions read the loaded
		// fields rather than the layout's defaults; the wait is capped at 8 seconds.
		assertTrue(TestHost.runUntil(() -> profile.userInfo != null, 8000));
		return profile;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Toasts here use a custom layout, so the text is read from its toast_content view; null means
	 * no toast was shown since the last reset.
	 */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/** U1: the profile shows the user's uid, signature and counts from the server. */
	@Test
	public void u1_profileShowsTheUser() throws Exception {
		// Putting sign on the returned record changes the server's copy, which the profile then
		// shows as the signature.
		JSONObject other = user("13817000002").put("sign", "爱带娃去海洋馆");
		TestHost.login("13817000001", "pw123456");
		// The mark format is follow:<follower uid>:<followed uid>; adding it with the logged-in
		// uid first makes this viewer the other user's only follower, so the fans count reads 1
		// and the button shows its followed label.
		TestHost.server().state.marks.add("follow:" + ParamTable.getInt(app, ParamKey.UID, 0) + ":" + other.getInt("uid"));
		UserInfoActivity profile = profile(other.getInt("uid"));
		assertEquals("UID:" + other.getInt("uid"), text(profile, R.id.tv_description));
		assertEquals("玩伴0002", text(profile, R.id.tv_name));
		assertEquals("爱带娃去海洋馆", text(profile, R.id.tv_subject));
		assertEquals("1", text(profile, R.id.tv_fas));
		assertEquals("取消关注", text(profile, R.id.btn_foc));
	}

	/** U2: following takes one tap; unfollowing asks first; the server keeps each state. */
	@Test
	public void u2_followAndUnfollowWithConfirm() throws Exception {
		int other = user("13817000003").getInt("uid");
		TestHost.login("13817000001", "pw123456");
		// This is the mark the server adds on follow and removes on unfollow, built from the
		// logged-in uid as read after login.
		String mark = "follow:" + ParamTable.getInt(app, ParamKey.UID, 0) + ":" + other;
		State state = TestHost.server().state;
		UserInfoActivity profile = profile(other);
		assertEquals("加关注", text(profile, R.id.btn_foc));
		// The first tap follows at once with no dialog; the label changes only after the server
		// answers.
		profile.findViewById(R.id.btn_foc).performClick();
		assertTrue(TestHost.runUntil(() -> "取消关注".equals(text(profile, R.id.btn_foc)), 8000));
		assertTrue(state.marks.contains(mark));

		// The second tap only opens the confirmation: the mark stays until the positive button is
		// pressed.
		profile.findViewById(R.id.btn_foc).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertTrue(state.marks.contains(mark));
		confirm.findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(() -> "加关注".equals(text(profile, R.id.btn_foc)), 8000));
		assertFalse(state.marks.contains(mark));
	}

	/** U3: the fans counter opens the user's lists on the fans tab, listing who follows them; the circles tab lists their circles. */
	@Test
	public void u3_fansTabListsFollowers() throws Exception {
		int other = user("13817000004").getInt("uid");
		TestHost.login("13817000005", "pw123456");
		// The viewer follows the profiled user and the profiled user joins circle 1, so the fans
		// tab has one row and the circles tab has one circle.
		TestHost.server().state.marks.add("follow:" + ParamTable.getInt(app, ParamKey.UID, 0) + ":" + other);
		TestHost.server().state.marks.add("join:1:" + other);
		UserInfoActivity profile = profile(other);
		profile.findViewById(R.id.ll_fans).performClick();
		UserMessageActivity lists = (UserMessageActivity) TestHost.startNext();
		// The fans tab's label carries the count on its first line, here 1 from the single follow
		// mark.
		assertEquals("1\n粉丝", ((TextView) lists.findViewById(R.id.rb_fans)).getText().toString());
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(lists).contains("玩伴0005"), 8000));
		lists.findViewById(R.id.rb_circle).performClick();
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(lists).contains("武昌宝妈圈"), 8000));
	}

	/** U4: the chat opened from a profile pages its history ten at a time, sends through the server, and shows a pushed reply. */
	@Test
	public void u4_chatSendsAndShowsPushedReply() throws Exception {
		JSONObject other = user("13817000006");
		int them = other.getInt("uid");
		TestHost.login("13817000007", "pw123456");
		int me = ParamTable.getInt(app, ParamKey.UID, 0);
		// Eleven local rows alternate senders: odd i goes from them to me and even i from me to
		// them, so both row styles exist; all are stored with status 1, as already sent.
		for (int i = 1; i <= 11; i++) {
			ChatBean old = new ChatBean();
			old.uid = me;
			old.fromUid = i % 2 == 0 ? me : them;
			old.toUid = i % 2 == 0 ? them : me;
			old.content = "旧消息" + i;
			old.msgType = 1;
			old.status = 1;
			ChatMessageDao.insertMessage(app, old);
		}
		UserInfoActivity profile = profile(them);
		profile.findViewById(R.id.ibtn_right).performClick();
		ChatDetaiAct chat = (ChatDetaiAct) TestHost.startNext();
		ListView list = chat.findViewById(R.id.pull_refresh_list);
		// The chat first loads a page of ten, so the oldest of the eleven rows is left out.
		assertEquals(10, list.getAdapter().getCount());
		((PullToRefreshView) chat.findViewById(R.id.pullToRefreshView)).headerRefreshing();
		// Pulling the header loads the one remaining older row and puts it on top: 10 + 1 = 11,
		// with message 1 at position 0.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("旧消息1", ((ChatBean) list.getAdapter().getItem(0)).content);

		((EditText) chat.findViewById(R.id.message_mbedded_text_editor)).setText("周六去海洋馆吗");
		chat.findViewById(R.id.message_btn_send_id).performClick();
		// The sent message is appended after the eleven history rows, at position 11; its status
		// changes in place when the server confirms, which the wait below polls.
		ChatBean sent = (ChatBean) list.getAdapter().getItem(11);
		// While the message is sending, its row shows the sending text; once status reaches 1 that
		// text is hidden.
		assertTrue(rowText(list, 11).contains(app.getString(R.string.chat_sending_text)));
		assertTrue(TestHost.runUntil(() -> sent.status == 1, 8000));
		assertFalse(rowText(list, 11).contains(app.getString(R.string.chat_sending_text)));
		// The last chat stored on the server is the one just sent; its content is an array of
		// parts, and the first part's val holds the text.
		JSONObject stored = TestHost.server().state.chats.get(TestHost.server().state.chats.size() - 1);
		assertEquals(them, stored.getInt("to_uid"));
		assertEquals("周六去海洋馆吗", stored.getJSONArray("content").getJSONObject(0).getString("val"));
		// The local database copy is updated too: the newest row between me and them has status 1.
		assertEquals(1, ChatMessageDao.getChatHistory(app, me, them, 0L, 1).get(0).status);

		// The reply's info object names the sender and carries its text as a part with t 1, the
		// same shape as the sent content.
		JSONObject info = new JSONObject().put("uid", them).put("username", "玩伴0006").put("img", "").put("id", 9001)
				.put("info", new JSONArray().put(new JSONObject().put("t", 1).put("val", "好呀，上午十点")));
		// The broadcast goes to the app's own push receiver with action 10001 and a UTF-8 JSON
		// payload of type 7, whose info field holds the reply encoded as a string.
		Intent push = new Intent("com.igexin.sdk.action.YOUR_APP_ID").setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", new JSONObject().put("id", "9001").put("type", 7).put("title", "玩伴0006").put("info", info.toString())
						.put("time", System.currentTimeMillis() / 1000).toString().getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast and lets the chat screen add the row
		// before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Eleven history rows, one sent row and one received row make 13, and the reply sits last
		// at position 12.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("好呀，上午十点", ((ChatBean) list.getAdapter().getItem(12)).content);
	}

	/**
	 * Builds the view for one adapter position and reads the row's second child group. It joins
	 * the text of each visible TextView with a trailing bar, so hidden status text such as the
	 * sending label drops out, and children that are not TextViews add nothing.
	 */
	private static String rowText(ListView list, int position) {
		ViewGroup row = (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			text.append(child instanceof TextView && child.getVisibility() == View.VISIBLE ? ((TextView) child).getText() + "|" : "");
		}
		return text.toString();
	}

	/** The system's picture picker: one picked image whose file path the scanner reads from the DATA column. */
	public static class PickedPictures extends ContentProvider {
		/**
		 * scanPicture writes this before the provider is created; every query returns this one
		 * path, whatever uri or projection is asked for.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A single-row cursor with only the DATA column, which the scanner reads to turn the
			// picked uri into a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The scanner does not write, so insert, delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the scanner from Settings and hands it a picked picture holding a QR code of the text. */
	private MainActivityCapture scanPicture(String text) throws Exception {
		// Encodes the text as a 240 by 240 QR code and copies it pixel by pixel into an opaque
		// black-on-white bitmap. The bitmap is saved as PNG, so the scanner decodes a real picture
		// file.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		File file = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The provider must hold the path before the scanner queries it.
		PickedPictures.path = file.getPath();
		// Every media source reports a duration of 300 ms with no preparation delay, so the
		// scanner's beep player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300, 0));
		Robolectric.buildContentProvider(PickedPictures.class).create("media");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The city button leads to the screen whose first label row opens the scanner; each
		// startNext picks up the activity the tap started.
		main.findViewById(R.id.tv_city).performClick();
		TestHost.startNext().findViewById(R.id.ll_lable1).performClick();
		MainActivityCapture capture = (MainActivityCapture) TestHost.startNext();
		capture.findViewById(R.id.openGallary).performClick();
		// The gallery button must start a GET_CONTENT pick for a result; the queue is then cleared
		// so that lastStarted later sees only what the scan starts.
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(app).clearNextStartedActivities();
		// Answering the pick with a media uri makes the scanner query PickedPictures and decode
		// the file.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The scan runs behind scanDialog; the helper returns once that dialog is hidden, waiting
		// at most 10 seconds.
		Dialog scanning = ReflectionHelpers.getField(capture, "scanDialog");
		assertTrue(TestHost.runUntil(() -> !scanning.isShowing(), 10000));
		return capture;
	}

	/** Q1: a picked picture is decoded by zxing; the scanner beeps and vibrates, and an unknown text is named so. */
	@Test
	public void q1_pickedPictureIsDecoded() throws Exception {
		// Text that is neither a code nor a known link ends with the unknown-code toast, after the
		// beep and vibration.
		MainActivityCapture capture = scanPicture("玩伴暗号");
		assertTrue(capture.isFinishing());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(capture, "beepPlayer")).isPlaying());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(app.getString(R.string.unkown_code_text), toast());
	}

	/** Q2: a customer's paid code, scanned by a non-merchant, is only shown; the shop's merchant redeems it on the server. */
	@Test
	public void q2_merchantRedeemsACode() throws Exception {
		JSONObject customer = user("13817000008");
		// An order placed as the customer for coupon 1, then marked paid through the notify call,
		// makes the server issue a code whose rid is the order number.
		String sn = TestHost.post("/pay/index/index", new JSONObject().put("uid", customer.getInt("uid")).put("token", customer.getString("token"))
				.put("paytype", "1").put("number", 1).put("coupon_id", 1).put("name", "王女士").put("phone", "13817000008"))
				.getJSONObject("response_params").getString("order_sn");
		TestHost.post("/pay/notify/index", new JSONObject().put("order_sn", sn).put("pay_status", 1));
		JSONObject code = null;
		// The loop keeps the code whose rid matches the order; code is the server's live record,
		// so its status below reflects redemption.
		for (JSONObject c : TestHost.server().state.codes.values()) {
			code = sn.equals(c.getString("rid")) ? c : code;
		}
		String digits = code.getString("code");

		// A user who is not the shop's merchant only sees the digits in a toast, and the status
		// stays 0.
		TestHost.login("13817000009", "pw123456");
		assertTrue(scanPicture(digits).isFinishing());
		assertEquals(digits, toast());
		assertEquals(0, code.getInt("status"));

		// Logged in as the merchant, the same scan asks for confirmation, and confirming redeems
		// the code: the toast joins the success text with the coupon's name, and the status
		// becomes 1.
		TestHost.login("13900000001", "pw123456");
		MainActivityCapture capture = scanPicture(digits);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(capture::isFinishing, 8000));
		assertEquals(app.getString(R.string.use_success_text) + "海洋馆门票5折券", toast());
		assertEquals(1, code.getInt("status"));
	}

	/** Q3: a scanned user card opens that user's profile; another link opens the web page, service pages with the p parameter. */
	@Test
	public void q3_userCardOpensProfileAndLinkOpensPage() throws Exception {
		TestHost.login("13817000010", "pw123456");
		// A link to the redirect page with a uid opens that user's profile and passes the uid as
		// the lookuid extra.
		scanPicture("http://web.service.example/web/redirect?uid=42");
		Intent opened = lastStarted();
		assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("42", opened.getStringExtra("lookuid"));

		// Other links on the service host open in the web view, with &p= appended to the url.
		scanPicture("http://web.service.example/web/activity?id=1");
		opened = lastStarted();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith("http://web.service.example/web/activity?id=1&p="));
	}

	/**
	 * Drains the application's queue of started intents and returns the last one, or null if there
	 * were none; draining also leaves the queue empty for the next scan.
	 */
	private Intent lastStarted() {
		Intent last = null;
		for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
			last = next;
		}
		return last;
	}
}
