package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.untils.ActivityNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reviews of tickets, places and organizers (R1–R4 of spec/jobs.md). */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		TestHost.device();
	}

	/** A session on the server for the phone (setup only): uid and token. */
	private static JSONObject session(String phone) throws Exception {
		TestHost.account(phone, "pw1599");
		return TestHost.post("/user/login/localin", new JSONObject().put("phone", phone).put("password", "pw1599").put("push_id", "0").put("device", "android"))
				.getJSONObject("response_params");
	}

	/** Writes a review straight to the server (setup only) and returns its id. */
	private static String review(JSONObject who, int type, int objectId, String text) throws Exception {
		JSONArray message = new JSONArray().put(new JSONObject().put("t", 1).put("val", text));
		return TestHost.post("/post/index/index", new JSONObject().put("uid", who.get("uid")).put("token", who.get("token")).put("type", type)
				.put("object_id", objectId).put("message", message.toString())).getJSONObject("response_params").getString("pid");
	}

	private static Activity open(boolean place, String id) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		if (place) {
			ActivityNavigator.startPlaceDetail(from, id);
		} else {
			ActivityNavigator.startOrganizerDetail(from, id);
		}
		return TestHost.startNext();
	}

	/** R1: the review count of a place opens all its reviews, ten a page, and a pull up loads the rest. */
	@Test
	public void allReviewsPageByPage() throws Exception {
		JSONObject writer = session("13815000011");
		for (int i = 1; i <= 12; i++) {
			review(writer, 3, 4, "第" + i + "条评价");
		}
		Activity place = open(true, "4");
		TextView count = (TextView) place.findViewById(R.id.tv_comment_count);
		assertTrue(TestHost.runUntil(() -> count.getText().toString().contains("12"), 10000));
		count.performClick();
		CommentActivity all = (CommentActivity) TestHost.startNext();
		ListView list = (ListView) all.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 10, 10000));
		assertEquals("第12条评价", ((PostItem) list.getAdapter().getItem(0)).content);
		all.onFooterRefresh(null);
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 12, 10000));
		assertEquals("第1条评价", ((PostItem) list.getAdapter().getItem(11)).content);
	}
}
