/*
 * Robolectric tests drive the review screens end to end against the TestHost server. The static
 * helpers create accounts and post reviews directly to the server as setup. Each test then opens a
 * place, organizer or review screen through ActivityNavigator or by a click, takes the started
 * screen with TestHost.startNext, and polls with TestHost.runUntil until asynchronous loads show
 * up. When one screen returns a result to another, the test passes it on by hand with
 * receiveResult, pairing each started intent with the result of the screen it opened.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

/** Reviews of tickets, places and organizers (R1–R4 of spec/jobs.md). */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test. The exact counts asserted below, such as 12 reviews, a single row
		// and one circle, rely on starting from this reset state.
		TestHost.reset();
	}

	/** A session on the server for the phone (setup only): uid and token. */
	private static JSONObject session(String phone) throws Exception {
		// Registers the account and logs in with the same password. The returned response_params
		// supply the uid and token that review() sends.
		TestHost.account(phone, "pw1599");
		return TestHost.post("/user/login/localin", new JSONObject().put("phone", phone).put("password", "pw1599").put("push_id", "0").put("device", "android"))
				.getJSONObject("response_params");
	}

	/** Writes a review straight to the server (setup only) and returns its id. */
	private static String review(JSONObject who, int type, int objectId, String text) throws Exception {
		// Wraps the text as a one-element message whose entry has t=1. The array overload is used
		// when a message also holds an image entry with t=2.
		return review(who, type, objectId, new JSONArray().put(new JSONObject().put("t", 1).put("val", text)));
	}

	private static String review(JSONObject who, int type, int objectId, JSONArray message) throws Exception {
		// The message array travels as a JSON string, and the reply's pid identifies the review.
		// Tests pair type 3 with place ids.
		return TestHost.post("/post/index/index", new JSONObject().put("uid", who.get("uid")).put("token", who.get("token")).put("type", type)
				.put("object_id", objectId).put("message", message.toString())).getJSONObject("response_params").getString("pid");
	}

	private static Activity open(boolean place, String id) {
		// A plain activity is only the context to start from. The screen under test is whatever
		// ActivityNavigator starts, fetched by TestHost.startNext.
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
		// Twelve reviews make a full first page of ten plus two more for the second page.
		for (int i = 1; i <= 12; i++) {
			review(writer, 3, 4, "第" + i + "条评价");
		}
		Activity place = open(true, "4");
		TextView count = (TextView) place.findViewById(R.id.tv_comment_count);
		// The count reaches 12 only after the place's detail has loaded from the server.
		assertTrue(TestHost.runUntil(() -> count.getText().toString().contains("12"), 10000));
		count.performClick();
		CommentActivity all = (CommentActivity) TestHost.startNext();
		ListView list = (ListView) all.findViewById(R.id.listView1);
		// The first page holds ten rows with the newest first, so row 0 is review 12.
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 10, 10000));
		assertEquals("第12条评价", ((PostItem) list.getAdapter().getItem(0)).content);
		// Calling onFooterRefresh directly triggers the next-page load that a pull up would.
		all.onFooterRefresh(null);
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 12, 10000));
		// The second page is appended after the first, so the oldest review ends at index 11 of
		// 12.
		assertEquals("第1条评价", ((PostItem) list.getAdapter().getItem(11)).content);
	}

	/** The text of the app's last toast (ToastUtil shows it in its own view). */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static Intent next() {
		// getNextStartedActivity removes the intent it returns, so consecutive calls yield
		// consecutive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** R3: a review's detail shows it and its replies; a like, a reply and the share link work. */
	@Test
	public void reviewDetailLikeReplyShare() throws Exception {
		JSONObject writer = session("13815000012");
		String pid = review(writer, 4, 2, "老师很耐心");
		// A second account is logged into the app, so the like and reply come from someone other
		// than the author.
		TestHost.login("13815000013", "pw1513");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityNavigator.startCommentDetail(from, pid);
		CommentDetail detail = (CommentDetail) TestHost.startNext();
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(detail).contains("老师很耐心"), 10000));

		detail.findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "1".equals(detail.likeView.getText().toString()), 10000));
		// A second tap undoes the like, and the label goes back to the no-likes text.
		detail.findViewById(R.id.tv_like_id).performClick();
		assertTrue(TestHost.runUntil(() -> "暂无".equals(detail.likeView.getText().toString()), 10000));
		assertEquals("已取消赞", toastText());

		((EditText) detail.findViewById(R.id.edit_comment)).setText("谢谢推荐");
		detail.findViewById(R.id.btn_send_comment).performClick();
		// Sending the reply raises the comment count to 1 and adds exactly one reply row.
		assertTrue(TestHost.runUntil(() -> "1".equals(detail.commentCountView.getText().toString()), 10000));
		assertEquals(1, detail.answerInfoView.getCount());
		detail.findViewById(R.id.tv_share_id).performClick();
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The share sheet's QQ button keeps the link in its listener's url field, which is read by
		// reflection.
		String link = ReflectionHelpers.getField(shadowOf((View) sheet.findViewById(R.id.btn_qq)).getOnClickListener(), "url");
		assertTrue(link, link.endsWith("/web/circle?id=" + pid));
	}

	/** R4: in a place's review list a like counts, the avatar opens the reviewer and a photo opens the gallery. */
	@Test
	public void likeOpenReviewerAndPhotosFromList() throws Exception {
		JSONObject writer = session("13815000014");
		// The message has a text entry followed by an image entry (t=2), giving the row both text
		// and a photo tag.
		review(writer, 3, 3, new JSONArray().put(new JSONObject().put("t", 1).put("val", "滑梯很好玩")).put(new JSONObject().put("t", 2).put("val", "img/place3.png")));
		TestHost.login("13815000015", "pw1515");
		Activity place = open(true, "3");
		ListView list = (ListView) place.findViewById(R.id.listView1);
		// The adapter can be null until the list loads, so both conditions are polled.
		assertTrue(TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		// Passing a null convertView builds a fresh row. Its content is prefixed with the place
		// name in brackets and a full-width space.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("[中山公园儿童乐园]　滑梯很好玩", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

		row.findViewById(R.id.tv_like_id).performClick();
		PostItem item = (PostItem) list.getAdapter().getItem(0);
		// The like updates the row's PostItem asynchronously. A newly built row then shows the new
		// count.
		assertTrue(TestHost.runUntil(() -> item.likeNumber == 1, 10000));
		assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_like_id)).getText().toString());
		row.findViewById(R.id.iv_avatar).performClick();
		// The avatar's intent carries the reviewer's uid as lookuid.
		assertEquals(writer.getString("uid"), next().getStringExtra("lookuid"));
		((ViewGroup) row.findViewById(R.id.fl_tags)).getChildAt(0).performClick();
		Intent gallery = next();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery receives full image URLs, so only the path's ending is compared.
		assertTrue(gallery.getStringArrayListExtra("images").get(0).endsWith("/img/place3.png"));
	}

	/**
	 * Depth-first search that returns the first TextView whose text matches exactly, or null. The
	 * review screen's "＋" photo button is found this way because it has no id to look up.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The activity a screen started last, with the intent it started it with (to hand a result back). */
	private static Object[] started() {
		// peek leaves the intent queued, so startNext can still start that screen. The intent is
		// kept to pair with receiveResult later.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return new Object[] {intent, TestHost.startNext()};
	}

	/** R2: the first review of an organizer, with text and a photo, posted to a chosen circle. */
	@Test
	public void writeReviewWithPhotoToCircle() throws Exception {
		TestHost.login("13815000016", "pw1516");
		String uid = ParamTable.getString(RuntimeEnvironment.getApplication(), ParamKey.UID, "0");
		// Joins circle 2 on the server with the app's own uid and token, so the circle picker
		// lists exactly one circle.
		TestHost.post("/social/circle/saveMember", new JSONObject().put("uid", uid).put("cid", 2).put("uids", "[" + uid + "]")
				.put("token", ParamTable.getString(RuntimeEnvironment.getApplication(), ParamKey.access_token, "")));
		File photo = File.createTempFile("review", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40×40 JPEG gives the picked path a decodable image.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Activity organizer = open(false, "1");
		TextView count = (TextView) organizer.findViewById(R.id.tv_comment_count);
		// This label appears only when the organizer has no reviews yet.
		assertTrue(TestHost.runUntil(() -> "暂无评论，欢迎首发".equals(count.getText().toString()), 10000));
		count.performClick();
		Object[] stand = started();
		Activity standActivity = (Activity) stand[1];
		((EditText) ((ViewGroup) ((ViewGroup) standActivity.findViewById(R.id.fl_main)).getChildAt(0)).getChildAt(0)).setText("画画课很有趣");
		find(standActivity.findViewById(R.id.fl_main), "＋").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_xiangce).performClick();
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		// The album option's request intent is answered with a "list" extra of picked paths.
		shadowOf(standActivity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", picked));

		standActivity.findViewById(R.id.btn_send_comment).performClick();
		Object[] next = started();
		Activity nextActivity = (Activity) next[1];
		// Sending moves to a second screen where the circle and sharing are chosen.
		nextActivity.findViewById(R.id.add_circle).performClick();
		Object[] pick = started();
		Activity pickActivity = (Activity) pick[1];
		ListView circles = (ListView) pickActivity.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> circles.getAdapter().getCount() == 1, 10000));
		circles.performItemClick(null, 0, 0);
		pickActivity.findViewById(R.id.btn_right).performClick();
		// The picker's result code and intent are delivered to the screen that opened it.
		shadowOf(nextActivity).receiveResult((Intent) pick[0], shadowOf(pickActivity).getResultCode(), shadowOf(pickActivity).getResultIntent());
		assertTrue(TestHost.visibleText(nextActivity).contains("汉口亲子游"));
		nextActivity.findViewById(R.id.share_to_friends).performClick();

		nextActivity.findViewById(R.id.btn_submit).performClick();
		// Submitting uploads and posts asynchronously. The screen finishes only afterwards, hence
		// the longer wait.
		assertTrue(TestHost.runUntil(nextActivity::isFinishing, 15000));
		assertEquals("评论成功！", toastText());
		Intent posted = shadowOf(nextActivity).getResultIntent();
		// The pid returned in the result intent indexes the server's stored posts.
		JSONObject review = TestHost.server().state.posts.get(Integer.parseInt(posted.getStringExtra("pid")));
		JSONArray message = review.getJSONArray("message");
		assertEquals("画画课很有趣", message.getJSONObject(0).getString("val"));
		// Entry 1 has t=2, so the photo was sent as an image entry after the text.
		assertEquals(2, message.getJSONObject(1).getInt("t"));
		assertTrue(review.getInt("mid") > 0);

		// Results pass back up the chain: the writing screen finishes, then the organizer screen
		// receives its result and refreshes the count to show 1.
		shadowOf(standActivity).receiveResult((Intent) next[0], shadowOf(nextActivity).getResultCode(), posted);
		assertTrue(standActivity.isFinishing());
		shadowOf(organizer).receiveResult((Intent) stand[0], shadowOf(standActivity).getResultCode(), shadowOf(standActivity).getResultIntent());
		assertTrue(TestHost.runUntil(() -> count.getText().toString().contains("1"), 10000));
	}
}
