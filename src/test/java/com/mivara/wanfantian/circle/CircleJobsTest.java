package com.mivara.wanfantian.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.SwipeMenuListView;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.WanfantianDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import server.State;

/** Circles tab jobs (CI1–CI15), logged in through the app's login, each reached from the circles tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
	private MainActivity main;
	private View tab;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(WanfantianDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ParamTable.clearCache();
		TestHost.server();
	}

	private static State state() throws Exception {
		return TestHost.server().state;
	}

	/** A fresh phone number for this class (138 16 …). */
	private static String phone() throws Exception {
		State st = state();
		synchronized (st) {
			return String.format("138160%05d", st.users.size());
		}
	}

	/** Logs a fresh account in through the app and opens the circles tab; returns the tab's view. */
	private View circles() throws Exception {
		TestHost.login(phone(), "secret12");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_btn_3).performClick();
		TestHost.runUntil(() -> false, 1000);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tab = main.getSupportFragmentManager().findFragmentByTag("2").getView();
		return tab;
	}

	private int uid() {
		return Integer.parseInt(ParamTable.getString(main, ParamKey.UID, "0"));
	}

	/** Another account (setup through the server): its login answer with uid and token. */
	private static JSONObject other() throws Exception {
		String phone = phone();
		TestHost.account(phone, "secret12");
		return TestHost.post("/user/login/localin", new JSONObject().put("phone", phone).put("password", "secret12")).getJSONObject("response_params");
	}

	/** Makes the user join the circle and post in it (setup through the server); returns the post's mid. */
	private static int postAs(JSONObject user, int cid, String title, String text, boolean join) throws Exception {
		JSONObject auth = new JSONObject().put("uid", user.getInt("uid")).put("token", user.getString("token"));
		if (join) {
			TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + user.getInt("uid") + "]").put("cid", cid));
		}
		JSONObject answer = TestHost.post("/social/sendpost/index", new JSONObject(auth.toString()).put("cid", cid).put("title", title)
				.put("content", new JSONArray().put(new JSONObject().put("t", 1).put("val", text)).toString()));
		return answer.getJSONObject("response_params").getInt("mid");
	}

	private ListView page(int index) throws Exception {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		pager.setCurrentItem(index);
		TestHost.runUntil(() -> false, 300);
		Object adapter = pager.getAdapter();
		View view = ((android.support.v4.app.Fragment) ((com.mivara.wanfantian.adapter.TabPagerAdapter) adapter).getItem(index)).getView();
		return (ListView) view.findViewById(R.id.listView1);
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static String text(View view) {
		StringBuilder b = new StringBuilder();
		collect(view, b);
		return b.toString();
	}

	private static void collect(View view, StringBuilder b) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), b);
			}
		}
	}

	/** The row views of a list as its adapter draws them. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static PullToRefreshView pull(View view) {
		while (!(view instanceof PullToRefreshView)) {
			view = (View) view.getParent();
		}
		return (PullToRefreshView) view;
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/** Me as the server knows me (uid and token), for setup. */
	private JSONObject me() throws Exception {
		return new JSONObject().put("uid", uid()).put("token", ParamTable.getString(main, ParamKey.access_token, ""));
	}

	/** The circle's detail screen as the circles tab (page 1) opens it for a circle I joined. */
	private CircleDetailActivity joinedCircle(int cid) throws Exception {
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + uid() + "]").put("cid", cid));
		ListView mine = page(1);
		pull(mine).headerRefreshing();
		assertTrue(TestHost.runUntil(() -> mine.getAdapter().getCount() > 0, 5000));
		mine.performItemClick(row(mine, 0), 0, 0);
		CircleDetailActivity detail = (CircleDetailActivity) TestHost.startNext();
		assertTrue(TestHost.runUntil(() -> "发布话题".equals(textOf(detail, R.id.btn_creat_topic)), 5000));
		return detail;
	}

	/** CI1: the feed shows a circle to join above my posts; paging by mid; a tap opens the post. */
	@Test
	public void ci1_feedWithSuggestedCircleAndPaging() throws Exception {
		circles();
		for (int i = 1; i <= 11; i++) {
			postAs(me(), 2, "第" + i + "帖", "内容" + i, false);
		}
		ListView feed = page(0);
		pull(feed).headerRefreshing();
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == 11, 5000));
		View header = row(feed, 0);
		assertEquals("武昌宝妈圈", ((TextView) header.findViewById(R.id.circle_name)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.state_unjoin).getVisibility());
		assertTrue(text(row(feed, 1)), text(row(feed, 1)).contains("第11帖 | 内容11"));
		// the next page comes after the last shown post
		ReflectionHelpers.callInstanceMethod(pull(feed), "footerRefreshing");
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == 12, 5000));
		assertTrue(text(row(feed, 11)).contains("第1帖"));
		// a post opens its detail, the header the circle
		feed.performItemClick(row(feed, 2), 2, 0);
		Intent open = started();
		assertEquals(CircleMessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(midOf("第10帖")), open.getStringExtra("mid"));
		header.performClick();
		assertEquals("1", started().getStringExtra("cid"));
	}

	private static int members(int cid) throws Exception {
		State st = state();
		synchronized (st) {
			return (int) st.marks.stream().filter(m -> m.startsWith("join:" + cid + ":")).count();
		}
	}

	private static int midOf(String title) throws Exception {
		State st = state();
		synchronized (st) {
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
		assertEquals("3", open.getStringExtra("cid"));
	}

	/** CI3: page 2 lists conversations with unread counts; a tap resets the count and opens the chat; swiping deletes one. */
	@Test
	public void ci3_conversations() throws Exception {
		circles();
		for (int i = 1; i <= 2; i++) {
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
		SessionTable.saveSession(main, again, false);
		assertEquals(3, SessionTable.getUnreadCount(main));
		ListView list = page(2);
		pull(list).headerRefreshing();
		TestHost.runUntil(() -> false, 600);
		assertEquals(2, list.getAdapter().getCount());
		String first = text(row(list, 0)) + text(row(list, 1));
		assertTrue(first, first.contains("玩伴2") && first.contains("在吗") && first.contains("2"));
		int at = text(row(list, 0)).contains("玩伴2") ? 0 : 1;
		list.performItemClick(row(list, at), at, 0);
		Intent chat = started();
		assertEquals("com.mivara.wanfantian.activity.ChatDetaiAct", chat.getComponent().getClassName());
		assertEquals(902, chat.getIntExtra("chatReceiveId", 0));
		assertEquals(1, SessionTable.getUnreadCount(main));
		// swipe menu delete
		((SwipeMenuListView.OnMenuItemClickListener) ReflectionHelpers.getField(list, "onMenuItemClickListener")).onMenuItemClick(1 - at, null, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, SessionTable.getSessions(main, uid()).size());
	}

	/** CI4: joining the suggested circle from the feed; the event brings it into my circles (page 1). */
	@Test
	public void ci4_joinFromFeedHeader() throws Exception {
		circles();
		ListView mine = page(1);
		TestHost.runUntil(() -> false, 500);
		assertEquals(0, mine.getAdapter().getCount());
		ListView feed = page(0);
		assertTrue(TestHost.runUntil(() -> feed.getAdapter().getCount() == 1, 5000));
		row(feed, 0).findViewById(R.id.state_unjoin).performClick();
		assertTrue(TestHost.runUntil(() -> "加入成功".equals(toast()), 5000));
		assertTrue(state().marks.contains("join:1:" + uid()));
		assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.state_joined).getVisibility());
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
		row(feed, 0).performClick();
		CircleDetailActivity detail = (CircleDetailActivity) TestHost.startNext();
		ListView posts = (ListView) detail.findViewById(R.id.lv_circle_message);
		assertTrue(TestHost.runUntil(() -> posts.getAdapter().getCount() > 0, 5000));
		assertEquals("武昌宝妈圈", textOf(detail, R.id.tv_circle_title));
		assertEquals(String.valueOf(members(1)), textOf(detail, R.id.tv_circle_member));
		assertEquals("未加入", textOf(detail, R.id.tv_circle_status));
		assertEquals("加入圈子", textOf(detail, R.id.btn_creat_topic));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_middle).getVisibility());
		assertTrue(text(row(posts, 0)).contains("周末去哪 | 东湖好玩"));
		detail.findViewById(R.id.btn_creat_topic).performClick();
		assertTrue(TestHost.runUntil(() -> "发布话题".equals(textOf(detail, R.id.btn_creat_topic)), 5000));
		assertEquals("已加入", textOf(detail, R.id.tv_circle_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_middle).getVisibility());
		assertTrue(state().marks.contains("join:1:" + uid()));
	}
}
