package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
		return review(who, type, objectId, new JSONArray().put(new JSONObject().put("t", 1).put("val", text)));
	}

	private static String review(JSONObject who, int type, int objectId, JSONArray message) throws Exception {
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

	/** The text of the app's last toast (ToastUtil shows it in its own view). */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** R3: a review's detail shows it and its replies; a like, a reply and the share link work. */
	@Test
	public void reviewDetailLikeReplyShare() throws Exception {
		JSONObject writer = session("13815000012");
		String pid = review(writer, 4, 2, "老师很耐心");
		TestHost.login("13815000013", "pw1513");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityNavigator.startCommentDetail(from, pid);
		CommentDetail detail = (CommentDetail) TestHost.startNext();
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(detail).contains("老师很耐心"), 10000));

		detail.findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "1".equals(detail.likeView.getText().toString()), 10000));
		detail.findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "暂无".equals(detail.likeView.getText().toString()), 10000));
		assertEquals("已取消赞", toastText());

		((EditText) detail.findViewById(R.id.edit_comment)).setText("谢谢推荐");
		detail.findViewById(R.id.btn_send_comment).performClick();
		assertTrue(TestHost.runUntil(() -> "1".equals(detail.commentCountView.getText().toString()), 10000));
		assertEquals(1, detail.answerInfoView.getCount());
		detail.findViewById(R.id.tv_share_id).performClick();
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String link = ReflectionHelpers.getField(shadowOf((View) sheet.findViewById(R.id.btn_qq)).getOnClickListener(), "url");
		assertTrue(link, link.endsWith("/web/circle?id=" + pid));
	}

	/** R4: in a place's review list a like counts, the avatar opens the reviewer and a photo opens the gallery. */
	@Test
	public void likeOpenReviewerAndPhotosFromList() throws Exception {
		JSONObject writer = session("13815000014");
		review(writer, 3, 3, new JSONArray().put(new JSONObject().put("t", 1).put("val", "滑梯很好玩")).put(new JSONObject().put("t", 2).put("val", "img/place3.png")));
		TestHost.login("13815000015", "pw1515");
		Activity place = open(true, "3");
		ListView list = (ListView) place.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("[中山公园儿童乐园]　滑梯很好玩", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

		row.findViewById(R.id.tv_like_id).performClick();
		PostItem item = (PostItem) list.getAdapter().getItem(0);
		assertTrue(TestHost.runUntil(() -> item.likeNumber == 1, 10000));
		assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_like_id)).getText().toString());
		row.findViewById(R.id.iv_avatar).performClick();
		assertEquals(writer.getString("uid"), next().getStringExtra("lookuid"));
		((ViewGroup) row.findViewById(R.id.fl_tags)).getChildAt(0).performClick();
		Intent gallery = next();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertTrue(gallery.getStringArrayListExtra("images").get(0).endsWith("/img/place3.png"));
	}
}
