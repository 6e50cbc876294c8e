/*
 * Drives the discover tab and the topic screens through Robolectric, checking what they show and
 * which screen each tap starts. Each test begins from TestHost.reset. It then either reaches the
 * tab through discover(), which builds MainActivity, switches tab and waits for the tab's content,
 * or opens TopicDetailAct directly through topic(). Started screens are read as intents from the
 * application shadow's queue, where each started() call removes one intent. Waits go through
 * TestHost.runUntil with a limit, because content arrives only after the screen is built.
 */
package com.mivara.wanfantian.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.activity.TagDetailActivityEx;
import com.mivara.wanfantian.activity.TopicDetailAct;
import com.mivara.wanfantian.activity.TopicListAct;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Discover tab and topics (D1–D5) as MainActivity's discover tab joins them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
	/**
	 * Runs before every test so that server state, stored parameters and login begin the same way
	 * for each test.
	 */
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	/**
	 * Pops the oldest intent recorded as started and not yet read, or null when none is left, so
	 * calls must follow the order in which screens were started.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicks the tab button, then waits up to 8 s for the tab's text. The visible text is the
	 * failure message, so a timeout shows what was on screen.
	 */
	private static MainActivity discover() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_btn_2).performClick();
		boolean ok = TestHost.runUntil(() -> TestHost.visibleText(main).contains("周末学艺"), 8000);
		assertTrue(TestHost.visibleText(main), ok);
		// Drops the intent that building the main screen queued, so the tests' own started() calls
		// see only the screens their taps start.
		started();
		return main;
	}

	/**
	 * The screen reads its topic from the "topicid" extra, and a non-empty title marks the topic's
	 * data as loaded.
	 */
	private static TopicDetailAct topic(String id) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailAct.class).putExtra("topicid", id);
		TopicDetailAct detail = Robolectric.buildActivity(TopicDetailAct.class, intent).setup().get();
		assertTrue(TestHost.runUntil(() -> ((android.widget.TextView) detail.findViewById(R.id.tv_title)).length() > 0, 8000));
		return detail;
	}

	/** D1: the tag grid and the topic tiles; a tag opens its results, a tile its topic. */
	@Test
	public void discoverShowsTagsAndTopics() throws Exception {
		MainActivity main = discover();
		String text = TestHost.visibleText(main);
		assertTrue(text, text.contains("游乐 | 学艺 | 户外") && text.contains("暑期玩水好去处"));
		// The first child of the tag layout is the first tag cell; clicking it must start the tag
		// results screen.
		ViewGroup tags = (ViewGroup) main.findViewById(R.id.fl_tags);
		tags.getChildAt(0).performClick();
		Intent intent = started();
		assertEquals(TagDetailActivityEx.class.getName(), intent.getComponent().getClassName());
		// This tile is bound to topic 2, which the "topicid" extra checked below confirms.
		main.findViewById(R.id.fl_topic_2).performClick();
		intent = started();
		assertEquals(TopicDetailAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("topicid"));
	}

	/** D2: all topics, paged; a row opens its topic. */
	@Test
	public void allTopicsOpenTopic() throws Exception {
		MainActivity main = discover();
		main.findViewById(R.id.tv_all_topic).performClick();
		// Takes the screen that the click started, built as TopicListAct by TestHost.startNext.
		TopicListAct topics = (TopicListAct) TestHost.startNext();
		ListView list = (ListView) topics.findViewById(R.id.listView1);
		// The list fills after the server answers, so the test waits for both topics before it
		// clicks position 1, the second topic.
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 2, 8000));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = started();
		assertEquals(TopicDetailAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("topicid"));
	}

	/** D3: a topic with its places and tickets; the ticket tab and the "最近" sort. */
	@Test
	public void topicShowsPlacesAndTickets() throws Exception {
		// the server's "hot" order counts the reviews and collects earlier tests left; standing at its
		// second place, "最近" must bring that one first
		JSONArray hot = TestHost.post("/topic/index/info", new JSONObject().put("id", 1).put("order", "hot")).getJSONObject("response_params").getJSONArray("place_list");
		// The hot list holds only place ids and names, so the full place, with its coordinates and
		// title, comes from the server's state map.
		JSONObject second = TestHost.server().state.places.get(hot.getJSONObject(1).getInt("place_id"));
		// Stores that place's addr_y as latitude and its addr_x as longitude. The second hot place
		// then lies at distance zero and must come first once the nearest sort is picked.
		ParamTable.putString(RuntimeEnvironment.getApplication(), ParamKey.latitude, second.getString("addr_y"));
		ParamTable.putString(RuntimeEnvironment.getApplication(), ParamKey.lontitude, second.getString("addr_x"));
		TopicDetailAct detail = topic("1");
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(detail).contains("极地海洋世界"), 8000));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		TopicListFragment places = (TopicListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		// Before any sort is picked, the first row must match the hot order's first place.
		assertEquals(hot.getJSONObject(0).getString("place_name"), ((com.mivara.wanfantian.bean.TopicDetailBean) places.adapter.getItem(0)).name);
		((android.widget.RadioButton) detail.findViewById(R.id.rb_near)).setChecked(true);
		// Checking the radio button reloads the list, so the test waits for two rows with the
		// second hot place now on top.
		assertTrue(TestHost.runUntil(() -> places.adapter.getCount() == 2
				&& second.optString("title").equals(((com.mivara.wanfantian.bean.TopicDetailBean) places.adapter.getItem(0)).name), 8000));
		((android.widget.RadioButton) detail.findViewById(R.id.tag_ticket)).setChecked(true);
		// Checking the ticket button moves the pager to its second page, index 1.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(detail).contains("海洋世界亲子票"), 8000));
	}

	/** D4: a member likes the topic, then takes the like back. */
	@Test
	public void likeAndUnlikeTopic() throws Exception {
		TestHost.login("13813000001", "pw123456");
		// Reads the uid that login stored; "0" is returned only if no uid was stored.
		String uid = ParamTable.getString(RuntimeEnvironment.getApplication(), ParamKey.UID, "0");
		java.util.Set<String> marks = TestHost.server().state.marks;
		TopicDetailAct detail = topic("2");
		detail.findViewById(R.id.ibtn_right_1).performClick();
		// The server records a like as the mark "tlike:<topic>:<uid>", so the test waits for that
		// key to appear.
		assertTrue(TestHost.runUntil(() -> marks.contains("tlike:2:" + uid), 8000));
		// A condition that never holds makes a plain 300 ms wait, giving the first request time to
		// finish before the second click.
		TestHost.runUntil(() -> false, 300);
		detail.findViewById(R.id.ibtn_right_1).performClick();
		// The second click on the same button must remove the mark again.
		assertTrue(TestHost.runUntil(() -> !marks.contains("tlike:2:" + uid), 8000));
	}

	/** D5: share opens the share sheet for the topic's page. */
	@Test
	public void shareTopic() throws Exception {
		TopicDetailAct detail = topic("1");
		detail.findViewById(R.id.ibtn_right).performClick();
		// The share button shows a PopupWindow, which the shadow exposes as the latest one shown.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		assertTrue(sheet.getContentView().findViewById(R.id.btn_weixin).isShown());
	}
}
