/*
 * Robolectric tests that drive the app's circles tab end to end against the in-process server
 * reached through TestHost. Every test first calls circles(), which logs a fresh account in and
 * sets the main and tab fields that uid(), me(), page(), joinedCircle() and openPost() depend on,
 * so that call must come first. Setup goes straight to server endpoints through TestHost.post.
 * Checks read the server's State (users, marks, msgs, files) and the text that text() flattens out
 * of views. Asynchronous loads are awaited with TestHost.runUntil; a condition that is never true
 * turns it into a fixed wait.
 */
package com.mivara.wanfantian.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.activity.CircleDetailActivity;
import com.mivara.wanfantian.activity.CircleMessageDetailActivity;
import com.mivara.wanfantian.activity.CommentSendActivity;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.activity.PhotoAlbumActivity;
import com.mivara.wanfantian.activity.PhotoChooseActivity;
import com.mivara.wanfantian.activity.PhotoGalleryActivity;
import com.mivara.wanfantian.adapter.TabPagerAdapter;
import com.mivara.wanfantian.widget.CustomContent;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.SwipeMenuListView;
import com.mivara.wanfantian.database.ParamTable.ParamKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** Circles tab jobs (CI1–CI15), logged in through the app's login, each reached from the circles tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
	/**
	 * The MainActivity that circles() builds; it stays null until then, and uid(), me() and the
	 * ParamTable reads use it as their context.
	 */
	private MainActivity main;
	/**
	 * Root view of the fragment tagged "2", captured by circles(); page() looks the view pager up
	 * inside it.
	 */
	private View tab;

	@Before
	public void setUp() throws Exception {
		// Runs before each test; every test then logs its own fresh account in through circles().
		TestHost.reset();
	}

	private static State state() throws Exception {
		// The server's shared state; the helpers that walk its collections synchronize on this
		// object first.
		return TestHost.server().state;
	}

	/** A fresh phone number for this class (138 16 …). */
	private static String phone() throws Exception {
		State st = state();
		synchronized (st) {
			// The number comes from the current count of users, so it changes only when an account
			// is added; with 7 users it is "13816000007" (the %05d pads 7 to five digits).
			return String.format("138160%05d", st.users.size());
		}
	}

	/** Logs a fresh account in through the app and opens the circles tab; returns the tab's view. */
	private View circles() throws Exception {
		// The login comes before the activity is built; uid() and me() later read this login's uid
		// and token back from ParamTable.
		TestHost.login(phone(), "secret12");
		// Drops the activities the login started, so started() later sees only those the test
		// itself causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_btn_3).performClick();
		// The condition is never true, so this simply lets the tab's loading run for the full 1000
		// ms.
		TestHost.runUntil(() -> false, 1000);
		// Cleared a second time to discard anything the tab started while it loaded.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// findFragmentByTag returns null if the circles fragment was not added under tag "2", and
		// getView() then throws.
		tab = main.getSupportFragmentManager().findFragmentByTag("2").getView();
		return tab;
	}

	private int uid() {
		// Falls back to "0" when no uid is stored; parseInt throws if the stored value is not a
		// number.
		return Integer.parseInt(ParamTable.getString(main, ParamKey.UID, "0"));
	}

	/** Another account (setup through the server): its login answer with uid and token. */
	private static JSONObject other() throws Exception {
		String phone = phone();
		TestHost.account(phone, "secret12");
		// The answer's response_params carries the new account's uid and token (CI8 also reads its
		// username); TestHost.account creates the account before the login.
		return TestHost.post("/user/login/localin", new JSONObject().put("phone", phone).put("password", "secret12")).getJSONObject("response_params");
	}

	/** Posts in a circle as the user, joining it first if asked (setup through the server); returns the post's mid. */
	private static int postAs(JSONObject user, int cid, String title, String text, boolean join) throws Exception {
		// Only uid and token go into auth; the post below copies it through toString(), so auth
		// itself stays unchanged.
		JSONObject auth = new JSONObject().put("uid", user.getInt("uid")).put("token", user.getString("token"));
		if (join) {
			// The member list is sent as JSON array text, for example "[42]", and this call
			// carries no token.
			TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + user.getInt("uid") + "]").put("cid", cid));
		}
		// Content is a JSON array serialized into a string; each block has a type t and a value
		// val, with t 1 for text here and t 2 for an image path in CI15.
		JSONObject answer = TestHost.post("/social/sendpost/index", new JSONObject(auth.toString()).put("cid", cid).put("title", title)
				.put("content", new JSONArray().put(new JSONObject().put("t", 1).put("val", text)).toString()));
		// The returned mid is the key the tests later use to look the post up in state().msgs.
		return answer.getJSONObject("response_params").getInt("mid");
	}

	/** Shows a page of the circles tab (0 feed, 1 my circles, 2 conversations) and returns its list. */
	private ListView page(int index) throws Exception {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		pager.setCurrentItem(index);
		// A fixed 300 ms wait so the newly selected page can create its views before they are
		// read.
		TestHost.runUntil(() -> false, 300);
		// Reads the list from the fragment the adapter's getItem returns for that index.
		Fragment page = ((TabPagerAdapter) pager.getAdapter()).getItem(index);
		return (ListView) page.getView().findViewById(R.id.listView1);
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Yields null when no toast has been shown; otherwise it reads toast_content from the
		// toast's custom layout.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static String text(View view) {
		StringBuilder b = new StringBuilder();
		// Flattens the visible text of a view tree into one string that the assertions match with
		// contains, equals or startsWith.
		collect(view, b);
		return b.toString();
	}

	private static void collect(View view, StringBuilder b) {
		// Views that are INVISIBLE or GONE are skipped together with their whole subtree, so
		// hidden text never shows up in the result.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty TextView adds its text followed by " | ", so a title row above a content
		// row gives "title | content | "; an EditText is a TextView and counts too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth first in child order, which fixes the order of the pieces
			// in the string.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), b);
			}
		}
	}

	/** The row views of a list as its adapter draws them. */
	private static View row(ListView list, int position) {
		// Passing null as the convertView makes the adapter build a new row on every call, so each
		// call reflects the adapter's data at that moment rather than a view already on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static PullToRefreshView pull(View view) {
		// The list must sit somewhere inside a PullToRefreshView; otherwise the walk goes past the
		// top of the view tree and throws.
		while (!(view instanceof PullToRefreshView)) {
			view = (View) view.getParent();
		}
		return (PullToRefreshView) view;
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		// Takes the next activity start off the application's queue, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void confirm() {
		// Clicks positiveButton in the most recent dialog, so the confirm dialog must be the last
		// one shown and must contain that id.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/** Me as the server knows me (uid and token), for setup. */
	private JSONObject me() throws Exception {
		// The token falls back to "" when none is stored.
		return new JSONObject().put("uid", uid()).put("token", ParamTable.getString(main, ParamKey.access_token, ""));
	}

	/** The circle's detail screen as the circles tab (page 1) opens it for a circle I joined. */
	private CircleDetailActivity joinedCircle(int cid) throws Exception {
		// Joins through the server; the app only learns of it when page 1 is refreshed just below.
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + uid() + "]").put("cid", cid));
		ListView mine = page(1);
		pull(mine).headerRefreshing();
		assertTrue(TestHost.runUntil(() -> mine.getAdapter().getCount() > 0, 5000));
		// Opens row 0, so the circle joined here must be the first one in my circles.
		mine.performItemClick(row(mine, 0), 0, 0);
		CircleDetailActivity detail = (CircleDetailActivity) TestHost.startNext();
		// The button reads "发布话题" only once the detail has loaded as joined; unjoined it reads
		// "加入圈子" (see CI5).
		assertTrue(TestHost.runUntil(() -> "发布话题".equals(textOf(detail, R.id.btn_creat_topic)), 5000));
		return detail;
	}

	/** CI1: the feed shows a circle to join above my posts; paging by mid; a tap opens the post. */
	@Test
	public void ci1_feedWithSuggestedCircleAndPaging() throws Exception {
		circles();
		// Eleven posts titled 第1帖 to 第11帖 go into circle 2 without joining it.
		for (int i = 1; i <= 11; i++) {
			postAs(me(), 2, "第" + i + "帖", "内容" + i, false);
		}
		ListView feed = page(0);
		pull(feed).headerRefreshing();
		// 11 rows are the suggested-circle header plus a first page of 10 posts, 第11帖 down to 第2帖.
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == 11, 5000));
		View header = row(feed, 0);
		assertEquals("武昌宝妈圈", ((TextView) header.findViewById(R.id.circle_name)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.state_unjoin).getVisibility());
		assertTrue(text(row(feed, 1)), text(row(feed, 1)).contains("第11帖 | 内容11"));
		// the next page comes after the last shown post
		ReflectionHelpers.callInstanceMethod(pull(feed), "footerRefreshing");
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == 12, 5000));
		// The next page adds only 第1帖, giving 12 rows with it last at position 11.
		assertTrue(text(row(feed, 11)).contains("第1帖"));
		// a post opens its detail, the header the circle
		feed.performItemClick(row(feed, 2), 2, 0);
		Intent open = started();
		assertEquals(CircleMessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(midOf("第10帖")), open.getStringExtra("mid"));
		header.performClick();
		// The header stands for circle 1, 武昌宝妈圈, so its tap passes cid "1".
		assertEquals("1", started().getStringExtra("cid"));
	}

	private static int members(int cid) throws Exception {
		State st = state();
		synchronized (st) {
			// Each membership is stored as a mark "join:<cid>:<uid>"; the trailing colon in the
			// prefix keeps cid 2 from also counting marks of cid 21.
			return (int) st.marks.stream().filter(m -> m.startsWith("join:" + cid + ":")).count();
		}
	}

	private static int midOf(String title) throws Exception {
		State st = state();
		synchronized (st) {
			// A linear scan where the first title match wins; the tests give their posts distinct
			// titles, and -1 means no post has that title.
			for (JSONObject m : st.msgs.values()) {
				if (title.equals(m.getString("title"))) {
					return m.getInt("mid");
				}
			}
		}
		return -1;
	}

	/** CI2: page 1 lists my circles; a tap opens the circle. */
	@Test
	public void ci2_myCirclesPage() throws Exception {
		circles();
		// Joins circles 2 and 3 through the server; the assertions below expect cid 2 (汉口亲子游) in
		// row 0 and cid 3 (宝宝辅食交流) in row 1.
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + uid() + "]").put("cid", 2));
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + uid() + "]").put("cid", 3));
		ListView mine = page(1);
		pull(mine).headerRefreshing();
		assertTrue(TestHost.runUntil(() -> mine.getAdapter().getCount() == 2, 5000));
		assertTrue(text(row(mine, 0)), text(row(mine, 0)).startsWith("汉口亲子游"));
		assertTrue(text(row(mine, 1)).startsWith("宝宝辅食交流"));
		mine.performItemClick(row(mine, 1), 1, 0);
		Intent open = started();
		assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
		// The circle id travels as a string extra.
		assertEquals("3", open.getStringExtra("cid"));
	}

	/** CI3: page 2 lists conversations with unread counts; a tap resets the count and opens the chat; swiping deletes one. */
	@Test
	public void ci3_conversations() throws Exception {
		circles();
		for (int i = 1; i <= 2; i++) {
			// Sessions go straight into the local SessionTable, one each for partners 901 and 902.
			SessionBean s = new SessionBean();
			s.userId = uid();
			s.objUserId = 900 + i;
			s.objUserNick = "玩伴" + i;
			s.content = "你好" + i;
			s.userFace = "";
			SessionTable.saveSession(main, s, false);
		}
		SessionBean again = new SessionBean();
		again.userId = uid();
		again.objUserId = 902;
		again.objUserNick = "玩伴2";
		again.content = "在吗";
		again.userFace = "";
		// A second message from 902 goes to the same partner, so the unread total becomes 1 for
		// 901 plus 2 for 902, which is 3.
		SessionTable.saveSession(main, again, false);
		assertEquals(3, SessionTable.getUnreadCount(main));
		ListView list = page(2);
		pull(list).headerRefreshing();
		// A fixed 600 ms wait for the conversation page to reload.
		TestHost.runUntil(() -> false, 600);
		// Three saved messages still give two rows, one per partner.
		assertEquals(2, list.getAdapter().getCount());
		String first = text(row(list, 0)) + text(row(list, 1));
		assertTrue(first, first.contains("玩伴2") && first.contains("在吗") && first.contains("2"));
		// The row order is not pinned down, so the position of 902's row is found by its nickname.
		int at = text(row(list, 0)).contains("玩伴2") ? 0 : 1;
		list.performItemClick(row(list, at), at, 0);
		Intent chat = started();
		assertEquals("com.mivara.wanfantian.activity.ChatDetaiAct", chat.getComponent().getClassName());
		assertEquals(902, chat.getIntExtra("chatReceiveId", 0));
		// Opening 902's chat clears its 2 unread messages, leaving the 1 from 901, which the badge
		// on the main screen also shows.
		assertEquals(1, SessionTable.getUnreadCount(main));
		assertEquals("1", ((TextView) ReflectionHelpers.getField(main, "circleMsgBadge")).getText().toString());
		// swipe menu delete
		((SwipeMenuListView.OnMenuItemClickListener) ReflectionHelpers.getField(list, "onMenuItemClickListener")).onMenuItemClick(1 - at, null, 0);
		assertEquals(1, list.getAdapter().getCount());
		// The delete also removes the session from the local table, leaving one.
		assertEquals(1, SessionTable.getSessions(main, uid()).size());
	}

	/** CI4: joining the suggested circle from the feed; the event brings it into my circles (page 1). */
	@Test
	public void ci4_joinFromFeedHeader() throws Exception {
		circles();
		ListView mine = page(1);
		// A fresh account is in no circles; the fixed 500 ms wait lets page 1 finish loading
		// before its zero count is checked.
		TestHost.runUntil(() -> false, 500);
		assertEquals(0, mine.getAdapter().getCount());
		ListView feed = page(0);
		// The feed holds only the suggested-circle header row, since no post reaches this new
		// account yet.
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == 1, 5000));
		row(feed, 0).findViewById(R.id.state_unjoin).performClick();
		assertTrue(TestHost.runUntil(() -> "加入成功".equals(toast()), 5000));
		// Joining through the header button records the mark "join:1:<uid>" on the server.
		assertTrue(state().marks.contains("join:1:" + uid()));
		assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.state_joined).getVisibility());
		// Page 1 picks the circle up without a pull refresh of its own.
		assertTrue(TestHost.runUntil(() -> mine.getAdapter().getCount() == 1, 5000));
		assertTrue(text(row(mine, 0)).startsWith("武昌宝妈圈"));
	}

	/** CI5: a circle opened from the feed header: name, members, posts, not joined; joining turns the button into posting. */
	@Test
	public void ci5_viewCircleAndJoinState() throws Exception {
		circles();
		JSONObject other = other();
		postAs(other, 1, "周末去哪", "东湖好玩", true);
		ListView feed = page(0);
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() >= 1, 5000));
		// Row 0 is the suggested-circle header, so the click opens circle 1's detail.
		row(feed, 0).performClick();
		CircleDetailActivity detail = (CircleDetailActivity) TestHost.startNext();
		ListView posts = (ListView) detail.findViewById(R.id.lv_circle_message);
		assertTrue(TestHost.runUntil(() -> posts.getAdapter().getCount() > 0, 5000));
		assertEquals("武昌宝妈圈", textOf(detail, R.id.tv_circle_title));
		// The member count shown must equal the number of join marks the server holds for circle
		// 1.
		assertEquals(String.valueOf(members(1)), textOf(detail, R.id.tv_circle_member));
		assertEquals("未加入", textOf(detail, R.id.tv_circle_status));
		assertEquals("加入圈子", textOf(detail, R.id.btn_creat_topic));
		// ll_middle stays hidden while the circle is not joined and appears once it is.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_middle).getVisibility());
		assertTrue(text(row(posts, 0)).contains("周末去哪 | 东湖好玩"));
		// While unjoined, the same button joins the circle; afterwards it opens the post screen.
		detail.findViewById(R.id.btn_creat_topic).performClick();
		assertTrue(TestHost.runUntil(() -> "发布话题".equals(textOf(detail, R.id.btn_creat_topic)), 5000));
		assertEquals("已加入", textOf(detail, R.id.tv_circle_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_middle).getVisibility());
		assertTrue(state().marks.contains("join:1:" + uid()));
	}

	/** The post screen as a circle's "发布话题" opens it (request 1). */
	private CommentSendActivity postScreen(CircleDetailActivity detail) {
		detail.findViewById(R.id.btn_creat_topic).performClick();
		// The post screen is started for a result with request code 1; its intent is kept in
		// sendRequest so CI6 can hand the result back to the detail.
		ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(1, open.requestCode);
		sendRequest = open.intent;
		// Builds the post screen from the very intent the detail started.
		return (CommentSendActivity) Robolectric.buildActivity(CommentSendActivity.class, open.intent).setup().get();
	}

	/**
	 * Intent of the last post screen that postScreen started, or null until then.
	 */
	private Intent sendRequest;

	/** The first text-and-photos block of the post screen. */
	private static CustomContent block(CommentSendActivity send) {
		// The first text-and-photos block is child 0 of fl_main; its child 0 is the text field and
		// child 1 holds the add-photo button.
		return (CustomContent) ((ViewGroup) send.findViewById(R.id.fl_main)).getChildAt(0);
	}

	/** Taps the block's add-photo button and picks the dialog's entry (album or camera); returns the request it starts. */
	private static ShadowActivity.IntentForResult addPhoto(CommentSendActivity send, int entry) {
		((ViewGroup) block(send).getChildAt(1)).getChildAt(0).performClick();
		// The entry id picks album (tv_xiangce) or camera (tv_xiangji) in the dialog the add-photo
		// button opens.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return shadowOf(send).getNextStartedActivityForResult();
	}

	private static void writeJpeg(File file) throws Exception {
		// Creates the missing folders, since FileOutputStream cannot create them.
		file.getParentFile().mkdirs();
		// A 40×30 image in one solid colour, saved as JPEG at quality 90, gives a real file that
		// can be decoded.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** CI6: a post with title, text and a photo (taken with the camera) is uploaded and posted; back asks before discarding. */
	@Test
	public void ci6_postWithPhotoToCircle() throws Exception {
		circles();
		CircleDetailActivity detail = joinedCircle(2);
		CommentSendActivity send = postScreen(detail);
		((EditText) send.findViewById(R.id.edt_title)).setText("亲子农场");
		((EditText) block(send).getChildAt(0)).setText("草莓熟了");
		// Back with unsaved text opens a confirm dialog and keeps the screen open; its negative
		// button closes the dialog and stays on the screen.
		send.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(send.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		ShadowActivity.IntentForResult camera = addPhoto(send, R.id.tv_xiangji);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent's EXTRA_OUTPUT names where the app expects the picture; a JPEG is
		// written at that path before RESULT_OK is returned, as a camera would do.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()));
		// The result intent is null, so the app has to read the photo from the output path.
		shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(1, block(send).getPhotoList().size());
		send.findViewById(R.id.btn_send_comment).performClick();
		// Up to 8 s for the photo upload and the post to finish.
		assertTrue(TestHost.runUntil(send::isFinishing, 8000));
		assertEquals("发布成功！", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		JSONObject post = state().msgs.get(midOf("亲子农场"));
		assertEquals(2, post.getInt("cid"));
		JSONArray content = post.getJSONArray("content");
		assertEquals("草莓熟了", content.getJSONObject(0).getString("val"));
		// Block 1 is of type 2, an image; its val with a leading "/" is the key of the uploaded
		// file in the server's files.
		assertEquals(2, content.getJSONObject(1).getInt("t"));
		assertTrue(state().files.containsKey("/" + content.getJSONObject(1).getString("val")));
		// the circle reloads with the new post on top
		shadowOf(detail).receiveResult(sendRequest, Activity.RESULT_OK, null);
		ListView posts = (ListView) detail.findViewById(R.id.lv_circle_message);
		assertTrue(TestHost.runUntil(() -> posts.getAdapter().getCount() > 0 && text(row(posts, 0)).contains("亲子农场 | 草莓熟了"), 5000));
	}

	/** The phone's pictures as the media store lists them: ten in one album. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Static, so the test fills it and the provider built by Robolectric reads it; CI7 clears
		 * it first because it outlives a single test.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded successfully.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever projection the app asks for, while each row has
			// seven values, so the app's projection must list seven columns in the matching order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				// Only the file name, the running number i+1 and the path differ between rows; the
				// other values are the same in every row, so the album page shows a single album
				// of ten photos.
				cursor.addRow(new Object[] {"p" + i + ".jpg", 0, 0, String.valueOf(i + 1), "7", "相机", paths.get(i)});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The provider is read-only: getType reports no type and the write methods change
			// nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	/** CI7: photos from the album: the album page, then its photos, at most nine; the choice lands in the block. */
	@Test
	public void ci7_pickPhotosFromAlbum() throws Exception {
		circles();
		// Cleared because the static list keeps paths from earlier tests in the same JVM.
		FakeMedia.paths.clear();
		for (int i = 0; i < 10; i++) {
			File f = new File(main.getCacheDir(), "dcim/p" + i + ".jpg");
			writeJpeg(f);
			FakeMedia.paths.add(f.getPath());
		}
		// Registered under the authority "media" that MediaStore URIs use, so the app's media
		// queries reach FakeMedia.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		CommentSendActivity send = postScreen(joinedCircle(3));
		ShadowActivity.IntentForResult pick = addPhoto(send, R.id.tv_xiangce);
		// The album pick is started with request code 1.
		assertEquals(1, pick.requestCode);
		PhotoAlbumActivity album = (PhotoAlbumActivity) Robolectric.buildActivity(PhotoAlbumActivity.class, pick.intent).setup().get();
		GridView albums = (GridView) album.findViewById(R.id.album_gridview);
		assertEquals(1, albums.getAdapter().getCount());
		View cell = albums.getAdapter().getView(0, null, albums);
		// The album cell shows its name and its photo count, 10.
		assertEquals("相机 | 10 | ", text(cell));
		albums.performItemClick(cell, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
		PhotoChooseActivity choose = (PhotoChooseActivity) Robolectric.buildActivity(PhotoChooseActivity.class, open.intent).setup().get();
		GridView photos = (GridView) choose.findViewById(R.id.photo_gridview);
		TestHost.runUntil(() -> false, 300);
		assertEquals(10, photos.getAdapter().getCount());
		// All ten photos are clicked; the tenth is refused with a toast, so the counter stops at
		// 9.
		for (int i = 0; i < 10; i++) {
			photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, 0);
		}
		assertEquals("最多只能选择9张图片", toast());
		assertEquals("9", textOf(choose, R.id.tv_nums));
		choose.findViewById(R.id.btn_confirm).performClick();
		assertTrue(choose.isFinishing());
		// Results are passed back by hand along the chain: chooser to album page, then album page
		// to post screen.
		shadowOf(album).receiveResult(open.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertTrue(album.isFinishing());
		shadowOf(send).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// The block keeps the first nine paths, in the order they were clicked.
		assertEquals(FakeMedia.paths.subList(0, 9), block(send).getPhotoList());
	}

	/** Makes two users friends (each follows the other), for setup. */
	private static void befriend(JSONObject a, JSONObject b) throws Exception {
		// Each direction needs its own call; a and b must both carry uid and token.
		TestHost.post("/social/friend/addfriend", new JSONObject(a.toString()).put("like_uid", b.getInt("uid")));
		TestHost.post("/social/friend/addfriend", new JSONObject(b.toString()).put("like_uid", a.getInt("uid")));
	}

	/** CI8: a friend is checked on the add-members page and added to the circle. */
	@Test
	public void ci8_addMembers() throws Exception {
		circles();
		JSONObject friend = other();
		// The friend's login answer is cut down to uid and token before befriending me.
		befriend(new JSONObject().put("uid", friend.getInt("uid")).put("token", friend.getString("token")), me());
		CircleDetailActivity detail = joinedCircle(3);
		detail.findViewById(R.id.tv_add_member).performClick();
		Activity add = TestHost.startNext();
		ListView list = (ListView) add.findViewById(R.id.myplaymates_list);
		// The fresh account's only friend is the one added above, so the list has exactly one row.
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals("添加新成员", textOf(add, R.id.action_bar_title));
		View friendRow = row(list, 0);
		assertTrue(text(friendRow), text(friendRow).contains(friend.getString("username")));
		// A click on the row's container checks the friend; btn_right then submits the choice.
		friendRow.findViewById(R.id.container).performClick();
		add.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHost.runUntil(add::isFinishing, 5000));
		assertEquals("添加成员成功", toast());
		// The server now holds a join mark for the friend in circle 3.
		assertTrue(state().marks.contains("join:3:" + friend.getInt("uid")));
	}

	/** CI9: all members of a circle; a tap opens the member's profile. */
	@Test
	public void ci9_viewMembers() throws Exception {
		circles();
		CircleDetailActivity detail = joinedCircle(2);
		detail.findViewById(R.id.tv_all_member).performClick();
		Activity all = TestHost.startNext();
		ListView list = (ListView) all.findViewById(R.id.myplaymates_list);
		// The expected member count comes from the server's join marks for circle 2.
		int count = members(2);
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == count, 5000));
		assertEquals("所有成员", textOf(all, R.id.action_bar_title));
		int at = -1;
		// The loop keeps the last row whose text contains my username.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i)).contains(ParamTable.getString(main, ParamKey.username, ""))) {
				at = i;
			}
		}
		assertTrue(at >= 0);
		list.performItemClick(row(list, at), at, 0);
		Intent profile = started();
		assertEquals("com.mivara.wanfantian.activity.UserInfoActivity", profile.getComponent().getClassName());
		// The profile screen gets the member's uid as a string extra named lookuid.
		assertEquals(String.valueOf(uid()), profile.getStringExtra("lookuid"));
	}

	/** CI10: quitting a circle after the confirm: the server drops the membership, my circles drop the circle. */
	@Test
	public void ci10_quitCircle() throws Exception {
		circles();
		CircleDetailActivity detail = joinedCircle(3);
		ListView mine = page(1);
		// joinedCircle already refreshed page 1, so the joined circle is listed at once.
		assertEquals(1, mine.getAdapter().getCount());
		detail.findViewById(R.id.tv_exit_circle).performClick();
		// Quitting first asks for confirmation; the positive button carries out the quit.
		confirm();
		assertTrue(TestHost.runUntil(() -> "已退出圈子".equals(toast()), 5000));
		assertFalse(state().marks.contains("join:3:" + uid()));
		// My circles drop the circle without a pull refresh.
		assertEquals(0, mine.getAdapter().getCount());
		assertTrue(TestHost.runUntil(() -> "加入圈子".equals(textOf(detail, R.id.btn_creat_topic)), 5000));
		assertEquals("未加入", textOf(detail, R.id.tv_circle_status));
	}

	/** A post of another user in circle 1, which I joined; returns the detail screen a tap in the feed opens. */
	private CircleMessageDetailActivity openPost(String title) throws Exception {
		// Joining circle 1 makes its posts reach my feed; the wait below expects row 0 itself to
		// hold the title.
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + uid() + "]").put("cid", 1));
		ListView feed = page(0);
		pull(feed).headerRefreshing();
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() > 0 && text(row(feed, 0)).contains(title), 5000));
		feed.performItemClick(row(feed, 0), 0, 0);
		CircleMessageDetailActivity detail = (CircleMessageDetailActivity) TestHost.startNext();
		// The detail counts as loaded once detail_container shows the title.
		assertTrue(TestHost.runUntil(() -> text(detail.findViewById(R.id.detail_container)).contains(title), 5000));
		return detail;
	}

	/** CI11: a post read from the feed, with its comments; a comment is sent and shown. */
	@Test
	public void ci11_readPostAndComment() throws Exception {
		circles();
		JSONObject other = other();
		int mid = postAs(other, 1, "带娃爬山", "木兰山不错", true);
		CircleMessageDetailActivity detail = openPost("带娃爬山");
		// The flattened detail holds only the title and the text block.
		assertEquals("带娃爬山 | 木兰山不错 | ", text(detail.findViewById(R.id.detail_container)));
		// The comment counter reads "暂无" at zero and the plain count afterwards, here "1".
		assertEquals("暂无", textOf(detail, R.id.tv_comment_id));
		((EditText) detail.findViewById(R.id.edit_comment)).setText("下周一起去");
		detail.findViewById(R.id.btn_send_comment).performClick();
		assertTrue(TestHost.runUntil(() -> "1".equals(textOf(detail, R.id.tv_comment_id)), 5000));
		assertTrue(text(detail.findViewById(R.id.ll_answer_info)).contains("下周一起去"));
		// The server keeps comments in the post's answers array, each with the author's uid and
		// its message.
		JSONArray answers = state().msgs.get(mid).getJSONArray("answers");
		assertEquals(1, answers.length());
		assertEquals(uid(), answers.getJSONObject(0).getInt("uid"));
		assertTrue(answers.getJSONObject(0).getString("message").contains("下周一起去"));
	}

	/** CI12: like and unlike a post on its detail; the count follows the server. */
	@Test
	public void ci12_likeAndUnlike() throws Exception {
		circles();
		int mid = postAs(other(), 1, "雨天去哪", "科技馆", true);
		CircleMessageDetailActivity detail = openPost("雨天去哪");
		detail.findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "1".equals(textOf(detail, R.id.tv_like_id)), 5000));
		// A like is stored as the mark "mlike:<mid>:<uid>"; the second click removes it and the
		// counter goes back to "暂无".
		assertTrue(state().marks.contains("mlike:" + mid + ":" + uid()));
		detail.findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "暂无".equals(textOf(detail, R.id.tv_like_id)), 5000));
		assertFalse(state().marks.contains("mlike:" + mid + ":" + uid()));
		// the like button of the post in the feed
		ListView feed = page(0);
		// row() builds a new view each time, so the wait below sees the count only once the
		// adapter's data has changed.
		row(feed, 0).findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "1".equals(((TextView) row(feed, 0).findViewById(R.id.tv_like_id)).getText().toString()), 5000));
		assertTrue(state().marks.contains("mlike:" + mid + ":" + uid()));
	}

	/** CI13: my post deleted on its detail after the confirm: gone from the server and the feed; the detail closes. */
	@Test
	public void ci13_deleteMyPost() throws Exception {
		circles();
		int mid = postAs(me(), 1, "闲置童车", "送人", true);
		CircleMessageDetailActivity detail = openPost("闲置童车");
		ListView feed = page(0);
		// The count taken before includes my post, which the delete should remove.
		int before = feed.getAdapter().getCount();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_delete_id).getVisibility());
		detail.findViewById(R.id.tv_delete_id).performClick();
		confirm();
		assertTrue(TestHost.runUntil(detail::isFinishing, 5000));
		assertFalse(state().msgs.containsKey(mid));
		// The feed loses the row without a refresh.
		assertEquals(before - 1, feed.getAdapter().getCount());
		// the delete button of my post in the feed
		int other = postAs(me(), 1, "旧绘本", "换书", false);
		pull(feed).headerRefreshing();
		// After the refresh the new post brings the feed back to its earlier count.
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == before, 5000));
		row(feed, 0).findViewById(R.id.tv_delete_id).performClick();
		confirm();
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == before - 1, 5000));
		assertFalse(state().msgs.containsKey(other));
	}

	/** CI14: the share button of a post opens the share sheet, which hands the post to the chosen app. */
	@Test
	public void ci14_sharePost() throws Exception {
		circles();
		postAs(other(), 1, "亲子摄影", "免费拍照", true);
		CircleMessageDetailActivity detail = openPost("亲子摄影");
		detail.findViewById(R.id.tv_share_id).performClick();
		// The share sheet is a PopupWindow, found as the application's latest one.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.btn_qq).performClick();
		// A fixed 300 ms wait for the sheet to close and the share to report back.
		TestHost.runUntil(() -> false, 300);
		assertFalse(sheet.isShowing());
		assertEquals("分享成功", toast());
	}

	/** CI15: a photo of a post in the feed opens the photos full screen at that photo; a tap closes. */
	@Test
	public void ci15_photosFullScreen() throws Exception {
		circles();
		JSONObject other = other();
		JSONObject auth = new JSONObject().put("uid", other.getInt("uid")).put("token", other.getString("token"));
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + uid() + "]").put("cid", 2));
		TestHost.post("/social/sendpost/index", new JSONObject(auth.toString()).put("cid", 2).put("title", "看海")
				.put("content", new JSONArray().put(new JSONObject().put("t", 2).put("val", "img/circle1.png")).put(new JSONObject().put("t", 2).put("val", "img/circle2.png")).toString()));
		ListView feed = page(0);
		pull(feed).headerRefreshing();
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() > 0 && text(row(feed, 0)).contains("看海"), 5000));
		ViewGroup tags = (ViewGroup) row(feed, 0).findViewById(R.id.fl_tags);
		// fl_tags holds one view per image of the post.
		assertEquals(2, tags.getChildCount());
		// Tapping the second image opens the gallery at index 1, shown as "2 /2".
		tags.getChildAt(1).performClick();
		PhotoGalleryActivity gallery = (PhotoGalleryActivity) TestHost.startNext();
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("2 /2", textOf(gallery, R.id.tv_nums));
		// The images extra carries full addresses that end in the stored path, here
		// "/img/circle1.png".
		assertTrue(gallery.getIntent().getStringArrayListExtra("images").get(0).endsWith("/img/circle1.png"));
		// A tap anywhere on the pager closes the gallery.
		gallery.findViewById(R.id.view_pager).performClick();
		assertTrue(gallery.isFinishing());
	}
}
