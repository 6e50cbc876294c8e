/*
 * Opens screens directly with Robolectric, each with the extras it reads, and checks what it
 * shows, what it starts and what it changes in ParamTable, the clipboard or the server's State.
 * setUp resets TestHost and keeps the Application, whose shadow records started activities.
 * nextStarted takes the next started intent and returns its class name, so calls made in a row
 * consume the starts in order.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.DbUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Screens that no code of the app starts (jobs.md §16), started by the host with the intent each reads. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
	/**
	 * This is the Application that started activities are recorded on, and it is also the context
	 * for ParamTable and the clipboard.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String nextStarted() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null when nothing has been started since the last take or clear.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** TestAct: the first pick is saved and restarts the app; picking another address logs out first; the log button opens LogAct. */
	@Test
	public void testActSwitchesServerAndLogsOut() throws Exception {
		TestHost.login("13819000001", "pw123456");
		// me is the server's own user record, so the token poll below sees it being cleared.
		JSONObject me = TestHost.server().state.users.get(ParamTable.getInt(app, ParamKey.UID, 0));
		// Starts left over from login are dropped, so nextStarted sees only those made by TestAct.
		shadowOf(app).clearNextStartedActivities();
		TestAct first = Robolectric.buildActivity(TestAct.class).setup().get();
		assertTrue(TestHost.visibleText(first).contains("请选择服务器地址！"));
		((Button) ReflectionHelpers.getField(first, "logButton")).performClick();
		assertEquals(LogAct.class.getName(), nextStarted());
		((Button) ReflectionHelpers.getField(first, "confirmButton")).performClick();
		assertEquals(WelcomeActivity.class.getName(), nextStarted());
		assertTrue(first.isFinishing());
		assertEquals(TestAct.SERVER_ADDRESSES[0], first.loadTestAddress());
		// The default is false, so this assert passes only if true is actually stored: the first
		// pick keeps the session.
		assertTrue(ParamTable.getBoolean(app, ParamKey.islogin, false));

		TestAct second = Robolectric.buildActivity(TestAct.class).setup().get();
		((Spinner) ReflectionHelpers.getField(second, "addressSpinner")).setSelection(2);
		((Button) ReflectionHelpers.getField(second, "confirmButton")).performClick();
		// Picking index 2 saves that address in place of index 0.
		assertEquals(TestAct.SERVER_ADDRESSES[2], second.loadTestAddress());
		// The default is true, so this assert passes only if false is actually stored.
		assertFalse(ParamTable.getBoolean(app, ParamKey.islogin, true));
		// The server clears the token after the logout call, so the test polls for up to 8
		// seconds.
		assertTrue(TestHost.runUntil(() -> me.optString("token").isEmpty(), 8000));
		assertEquals(WelcomeActivity.class.getName(), nextStarted());
	}

	/** LogAct: shows the error log's records; a record's copy button puts its text on the clipboard. */
	@Test
	public void logActCopiesARecord() {
		LogAct log = Robolectric.buildActivity(LogAct.class).setup().get();
		assertEquals("错误日志", text(log, R.id.action_bar_title));
		ListView list = log.findViewById(R.id.listView1);
		DbUtils.CacheRecord record = new DbUtils.CacheRecord();
		record.content = "java.lang.NullPointerException at MainActivity.onCreate";
		record.timestamp = System.currentTimeMillis();
		List<DbUtils.CacheRecord> records = new ArrayList<>();
		records.add(record);
		((LogAct.LogAdapter) list.getAdapter()).addAll(records);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(record.content, ((TextView) row.findViewById(R.id.error_text)).getText().toString());
		row.findViewById(R.id.copy_text).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button sets a primary clip whose first item holds the record's text.
		assertEquals(record.content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** NewsWebActivity: loads the article page the server names; the page's bridge opens its pictures at the tapped one and asks a guest to log in before commenting; the share button opens the share sheet. */
	@Test
	public void newsWebLoadsTheArticle() throws Exception {
		NewsWebActivity news = Robolectric.buildActivity(NewsWebActivity.class, new Intent(app, NewsWebActivity.class).putExtra("id", "1"))
				.setup().get();
		WebView web = news.findViewById(R.id.webView1);
		String page = TestHost.server().origin() + "/web/news?id=1";
		// The article URL is set only after the server answers, so the test polls for it.
		assertTrue(TestHost.runUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()), 8000));
		assertEquals("详情", text(news, R.id.action_bar_title));

		// The page's bridge is registered on the WebView under the name "getdata".
		NewsWebActivity.JsBridge bridge = (NewsWebActivity.JsBridge) shadowOf(web).getJavascriptInterface("getdata");
		bridge.showimg(TestHost.server().origin() + "/img/news2.png");
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// Tapping the second of the article's two images opens the gallery at index 1.
		assertEquals(1, gallery.getIntExtra("index", -1));
		assertEquals(2, gallery.getStringArrayListExtra("images").size());
		bridge.sendcomment("1");
		// No account is logged in during this test, so commenting starts the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted());

		news.findViewById(R.id.ibtn_right).performClick();
		// The share menu's popup is private and is read by reflection.
		assertTrue(((PopupWindow) ReflectionHelpers.getField(news.shareMenu, "dialog")).isShowing());
	}

	/** ChooseCityActivity: lists the bundled cities by pinyin and returns the tapped one's name. */
	@Test
	public void chooseCityReturnsTheTappedCity() {
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		ListView list = choose.findViewById(R.id.country_lvcountry);
		// Includes the hot-city label shown above the list.
		assertEquals(35, choose.adapter.getCount());
		// the hot-city label above the list is no city
		list.performItemClick(null, 0, 0);
		assertFalse(choose.isFinishing());
		list.performItemClick(null, 1, 0);
		// A city row sets RESULT_OK with the city's name and finishes.
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("北京", shadowOf(choose).getResultIntent().getStringExtra("name"));
	}

	/** Unsubscribe: the hotline button asks first, then calls the number. */
	@Test
	public void unsubscribeCallsAfterConfirm() {
		Unsubscribe page = Robolectric.buildActivity(Unsubscribe.class).setup().get();
		assertEquals("退订", text(page, R.id.action_bar_title));
		page.findViewById(R.id.tv_btn1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Nothing is started until the dialog has been confirmed.
		assertNull(shadowOf(app).peekNextStartedActivity());
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + page.phoneNumber), call.getData());
	}

	/** AllCircleActivity: lists all circles; joining one is kept by the server; a circle opens its detail. */
	@Test
	public void allCirclesJoinAndOpen() throws Exception {
		TestHost.login("13819000002", "pw123456");
		int me = ParamTable.getInt(app, ParamKey.UID, 0);
		shadowOf(app).clearNextStartedActivities();
		AllCircleActivity circles = Robolectric.buildActivity(AllCircleActivity.class).setup().get();
		assertTrue(TestHost.runUntil(() -> circles.adapter.getCount() == 3, 8000));
		assertTrue(TestHost.visibleText(circles).contains("武昌宝妈圈"));
		CircleInfo first = (CircleInfo) circles.adapter.getItem(0);
		// Before the tap the circle is not joined.
		assertEquals(0, first.isJoin);
		View row = circles.adapter.getView(0, null, circles.listView);
		row.findViewById(R.id.state_unjoin).performClick();
		// first is the same object the row was built from, so the join shows up in it after the
		// server answers.
		assertTrue(TestHost.runUntil(() -> first.isJoin == 1, 8000));
		// The server records the join as "join:<cid>:<uid>".
		assertTrue(TestHost.server().state.marks.contains("join:" + first.cid + ":" + me));

		circles.listView.performItemClick(row, 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail page gets the circle's cid as its "cid" extra.
		assertEquals(first.cid, detail.getStringExtra("cid"));
	}

	/** CouponListActivity: a category's coupons on sale, then the upcoming ones under their divider; a coupon opens its detail. */
	@Test
	public void couponListShowsACategory() throws Exception {
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class,
				new Intent(app, CouponListActivity.class).putExtra("cid", "1").putExtra("action_bar_title", "游乐")).setup().get();
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(coupons).contains("儿童乐园通票"), 8000));
		String shown = TestHost.visibleText(coupons);
		// The category title passed in the intent is the first visible text.
		assertTrue(shown, shown.startsWith("游乐"));
		// The on-sale coupon comes before the divider text, and the divider comes before the
		// upcoming coupon.
		assertTrue(shown, shown.indexOf("海洋馆门票5折券") < shown.indexOf("即将开始") && shown.indexOf("即将开始") < shown.indexOf("儿童乐园通票"));

		ListView list = coupons.findViewById(R.id.listView1);
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The row at position 2 opens the coupon whose id is "3".
		assertEquals("3", detail.getStringExtra("id"));
	}
}
