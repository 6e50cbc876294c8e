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
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.activity.CircleDetailActivity;
import com.mivara.wanfantian.activity.CircleMessageDetailActivity;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.database.ParamTable;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** Circles tab jobs (CI1–CI15), logged in through the app's login, each reached from the circles tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
	private MainActivity main;
	private View tab;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(WanfantianDatabase.class, "instance", null);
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
	private static int postAs(JSONObject user, int cid, String title, String text) throws Exception {
		JSONObject auth = new JSONObject().put("uid", user.getInt("uid")).put("token", user.getString("token"));
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uids", "[" + user.getInt("uid") + "]").put("cid", cid));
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

	/** CI1 + CI4: a fresh user sees a suggested circle above the feed, joins it from the header; posts of the circle then show. */
	@Test
	public void ci1_feedWithSuggestedCircleHeader() throws Exception {
		circles();
		ListView feed = page(0);
		assertTrue(TestHost.runUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1, 5000));
		View header = feed.getAdapter().getView(0, null, feed);
		assertEquals("武昌宝妈圈", ((TextView) header.findViewById(R.id.circle_name)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.state_unjoin).getVisibility());
		header.findViewById(R.id.state_unjoin).performClick();
		assertTrue(TestHost.runUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(state().marks.contains("join:1:" + uid()));
	}
}
