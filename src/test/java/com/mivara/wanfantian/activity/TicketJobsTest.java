/*
 * Drives the ticket, order and payment screens under Robolectric against the server held by
 * TestHost, and checks both what the screens show and what the server's State holds afterwards. A
 * few helpers chain screens together. goods opens a detail page, touch presses its buy button,
 * next builds whichever activity was started for a result, and giveBack hands a finished screen's
 * result to its starter. order and legacyOrder reuse these helpers to walk from a detail page to
 * ConfirmActivity1, and paid adds a successful wallet payment by raising ShadowPayTask.paid, which
 * is lowered again in a finally block. Several reads and writes of server State are made inside
 * synchronized blocks on it.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.ShadowPayTask;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.database.ParamTable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.State;

/** Ticket, order and payment jobs (T1–T13): each started from the screen the app starts it from, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

	@Before
	public void freshDevice() throws Exception {
		// Runs before every test. Each test logs in with its own phone number, so
		// orders(phone).get(0) is that test's only order.
		TestHost.reset();
	}

	/** The text of the app's last toast (its own view), or null. */
	static String toast() {
		// Returns null when no toast has been shown yet. Otherwise the text is read from the
		// toast's own view through R.id.toast_content, not from Toast itself.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// A missing id gives a NullPointerException, and a view that isn't a TextView gives a
		// ClassCastException; either one fails the test.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger lifted from the view (the detail pages take their buy button by touch). */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at (0,0) is dispatched, with no DOWN before it, and down time and
		// event time are both the current uptime.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Logs the phone in and gives its account one order contact on the server. */
	static void buyer(String phone) throws Exception {
		TestHost.login(phone, "secret12");
		State st = TestHost.server().state;
		synchronized (st) {
			// findFirst().get() throws when no user has this phone, so login must have created the
			// account.
			JSONObject u = st.users.values().stream().filter(x -> phone.equals(x.optString("phone"))).findFirst().get();
			// The contact id is the phone's digits from index 5 on. For example, "13814000007"
			// gives "000007", which is 7; put replaces any earlier contact with the same id.
			int id = Integer.parseInt(phone.substring(5));
			st.contacts.put(id, new JSONObject().put("id", id).put("uid", u.getInt("uid")).put("name", "王小明").put("phone", phone));
		}
	}

	/** The server's orders of the phone's account. */
	static java.util.List<JSONObject> orders(String phone) {
		try {
			State st = TestHost.server().state;
			synchronized (st) {
				// Matches the account by phone and then keeps only orders whose uid equals that
				// account's uid; an order with no uid gives optInt 0 and is left out.
				int uid = st.users.values().stream().filter(x -> phone.equals(x.optString("phone"))).findFirst().get().getInt("uid");
				// The list is collected while the lock is held. Its elements are the server's own
				// JSONObjects, so later reads see later changes.
				return st.orders.values().stream().filter(o -> o.optInt("uid") == uid).collect(java.util.stream.Collectors.toList());
			}
		} catch (Exception e) {
			// JSONException is checked, so it is wrapped here; this lets runUntil lambdas such as
			// the pay_status polls call orders without a try block.
			throw new IllegalStateException(e);
		}
	}

	static CouponDetailExActivity goods(String id) throws Exception {
		// The extra key "coupnid" is the one the detail page reads, spelled as it is.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailExActivity.class).putExtra("coupnid", id);
		CouponDetailExActivity detail = Robolectric.buildActivity(CouponDetailExActivity.class, intent).setup().get();
		// The button's label depends on the loaded goods, so the helper waits up to 10 seconds for
		// both the detail and a non-empty label before anyone touches it.
		assertTrue(TestHost.runUntil(() -> detail.detail != null && detail.submitButton.getText().length() > 0, 10000));
		return detail;
	}

	/** Builds the screen the activity started for a result, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		// A one-element array lets the polling lambda hand the matched request back out.
		ShadowActivity.IntentForResult[] hit = {null};
		assertTrue(type.getName() + " not started", TestHost.runUntil(() -> {
			// Each poll drains the pending started-for-result intents, so any of another class are
			// consumed and lost.
			for (ShadowActivity.IntentForResult s; (s = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
				if (type.getName().equals(s.intent.getComponent().getClassName())) {
					hit[0] = s;
					return true;
				}
			}
			return false;
		}, 10000));
		// The new activity is built from the captured intent alone and isn't linked to from, so
		// results must be passed back with giveBack.
		return Robolectric.buildActivity(type, hit[0].intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void giveBack(Activity from, Activity finished, int requestCode) {
		// The finished screen must already have called finish(); otherwise its result code and
		// data would not be final.
		assertTrue(finished.isFinishing());
		Intent started = new Intent(from, finished.getClass());
		// A fresh intent naming the finished screen's class identifies the request, and the result
		// code and data are taken from the finished screen's shadow.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void t2_ticketDetailAndItsButton() throws Exception {
		TestHost.login("13814000002", "secret12");
		CouponDetailExActivity detail = goods("1");
		// Goods 1 shows a price range; order() later picks its first way and expects 120.00 per
		// ticket.
		assertEquals("海洋世界亲子票", text(detail, R.id.tv_coun_title));
		assertEquals("¥120.00-180.00", text(detail, R.id.tv_price));
		assertEquals("海洋世界票务中心", text(detail, R.id.tv_address));
		assertEquals("暂无评论，欢迎首发", text(detail, R.id.tv_comment_count));
		assertTrue(TestHost.visibleText(detail).contains("极地海洋世界"));
		// Goods 1 shows the plain grab label, while goods 2 and 3 below show the share and phone
		// labels, so the label follows the goods and not the account.
		assertEquals("抢", detail.submitButton.getText().toString());
		// share first (goods 2), phone booking (goods 3)
		assertEquals("分享后获得抢购资格", goods("2").submitButton.getText().toString());
		assertEquals("电话咨询", goods("3").submitButton.getText().toString());
	}

	/** From the detail's buy button to the payment screen, with the order on the server. */
	static CouponDetailExActivity lastDetail;
	/**
	 * order() records its detail page and form in these static fields so that t10 can hand results
	 * back through them. Each call to order() overwrites both.
	 */
	static ActivityConfirm lastConfirm;

	static ConfirmActivity1 order(String phone) throws Exception {
		buyer(phone);
		CouponDetailExActivity detail = lastDetail = goods("1");
		touch(detail.submitButton);
		ActivityConfirm confirm = lastConfirm = next(detail, ActivityConfirm.class);
		// Waits for the order contact that buyer() put on the server to reach the form; only then
		// has the form loaded.
		assertTrue(TestHost.runUntil(() -> "王小明".equals(text(confirm, R.id.tv_contact_name)), 10000));

		// the first way comes chosen; date and place are the user's
		confirm.findViewById(R.id.btn_submit).performClick();
		// The first submit is refused for the missing time, and the second for the missing place,
		// so the form checks the time before the place.
		assertEquals("请选择场次", toast());
		((ViewGroup) confirm.findViewById(R.id.container_time)).getChildAt(0).findViewById(R.id.custom_main).performClick();
		confirm.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择地点", toast());
		((ViewGroup) confirm.findViewById(R.id.container_place)).getChildAt(0).findViewById(R.id.custom_main).performClick();
		// Raises the quantity from 1 to 2, so the total becomes 2 × 120.00 = 240.00.
		confirm.findViewById(R.id.btn_add).performClick();
		assertEquals("￥240.00", text(confirm, R.id.tv_price_total));
		confirm.findViewById(R.id.btn_submit).performClick();
		// Submitting creates the order on the server and starts the payment screen for a result.
		return next(confirm, ConfirmActivity1.class);
	}

	@Test
	public void t7_placeOrder() throws Exception {
		ConfirmActivity1 pay = order("13814000007");
		JSONObject o = orders("13814000007").get(0);
		assertEquals(o.getString("order_sn"), text(pay, R.id.tv_order_sn));
		// Quantity 2 comes from the single btn_add press in order().
		assertEquals(2, o.getInt("number"));
		assertEquals(11, o.getInt("order_id"));
		// The order has been placed but not paid, so pay_status is 0.
		assertEquals(0, o.getInt("pay_status"));
		assertEquals("x2", text(pay, R.id.tv_num));
		assertEquals("¥240.00", text(pay, R.id.tv_price_total));
	}

	@Test
	public void t9_payUnpaidWithBothStandIns() throws Exception {
		ConfirmActivity1 pay = order("13814000009");
		// the wallet stand-in answers cancelled (6001)
		pay.findViewById(R.id.btn_submit).performClick();
		// ShadowPayTask.paid is false here, so the wallet route fails and only the toast reports
		// it.
		assertTrue(TestHost.runUntil(() -> "支付失败".equals(toast()), 10000));
		// the bank-card stand-in answers cancel
		((android.widget.RadioButton) pay.findViewById(R.id.rbtn_bankPay)).setChecked(true);
		pay.findViewById(R.id.btn_submit).performClick();
		// The bank-card route starts its own activity for a result instead of answering in place.
		Activity bank = next(pay, com.unionpay.uppay.PayActivity.class);
		// The bank activity has already finished with its result, and it is passed back with
		// request code 10.
		giveBack(pay, bank, 10);
		assertEquals("已取消支付", toast());
		// Neither failed route reported a payment to the server.
		assertEquals(0, orders("13814000009").get(0).getInt("pay_status"));
	}

	@Test
	public void t9_paidReportsToServer() throws Exception {
		ConfirmActivity1 pay = order("13814000019");
		// Raised just before the click and lowered in finally, so a failed assertion cannot leave
		// later tests paying.
		ShadowPayTask.paid = true;
		try {
			pay.findViewById(R.id.btn_submit).performClick();
			// A successful payment closes the payment screen; the server's notice may still be
			// pending.
			assertTrue(TestHost.runUntil(pay::isFinishing, 10000));
		} finally {
			ShadowPayTask.paid = false;
		}
		// The server marks the order paid after the screen has finished, so the test polls for
		// that rather than checking once.
		assertTrue(TestHost.runUntil(() -> orders("13814000019").get(0).optInt("pay_status") == 1, 10000));
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
		JSONObject o = orders("13814000019").get(0);
		synchronized (TestHost.server().state) {
			// Expects two codes whose rid is this order's order_sn, the same count as the quantity
			// of 2 that was ordered.
			assertEquals(2, TestHost.server().state.codes.values().stream().filter(c -> c.optString("rid").equals(o.optString("order_sn"))).count());
		}
	}

	@Test
	public void t1_flashSaleListRefreshesOnExpiry() throws Exception {
		State st = TestHost.server().state;
		// The farm's original start_time is saved so the finally block can put it back even when
		// an assertion fails.
		JSONObject farm = st.goods.get(3);
		long start = farm.getLong("start_time");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.tab_btn_4).performClick();
			com.mivara.wanfantian.circle.CouponListFragment tab = (com.mivara.wanfantian.circle.CouponListFragment)
					((java.util.List<?>) ReflectionHelpers.getField(main, "fragments")).get(3);
			assertTrue(TestHost.runUntil(() -> tab.getView() != null, 10000));
			android.widget.ListView list = (android.widget.ListView) tab.getView().findViewById(R.id.listView1);
			com.mivara.wanfantian.adapter.CouponAdapter adapter = (com.mivara.wanfantian.adapter.CouponAdapter) list.getAdapter();
			com.mivara.wanfantian.widget.PullToRefreshView refresh = ReflectionHelpers.getField(tab, "refreshView");
			// the tab's first load ends first (three on sale), so its answer cannot come after the pull's
			assertTrue(TestHost.runUntil(() -> adapter.getCount() == 3 && (int) ReflectionHelpers.getField(refresh, "headerState") == 0, 10000));
			// the farm starts in a few seconds: pulled again, the list has two on sale, the farm coming (under a divider row)
			synchronized (st) {
				// start_time is in seconds (milliseconds / 1000), so the farm starts four seconds
				// from now.
				farm.put("start_time", System.currentTimeMillis() / 1000 + 4);
			}
			refresh.startHeaderRefresh();
			// After the pull, the count goes from 3 to 4: the farm has moved out of the on-sale
			// rows and a divider row has been added.
			assertTrue(TestHost.runUntil(() -> adapter.getCount() == 4, 10000));
			com.mivara.wanfantian.bean.CouponItem2 coming = (com.mivara.wanfantian.bean.CouponItem2) adapter.getItem(2);
			assertEquals("农场骑马体验", coming.getTitle());
			assertEquals(2, coming.getType());
			// each second the rows count down to their end (on sale) or start (coming)
			assertTrue(TestHost.runUntil(() -> ((com.mivara.wanfantian.bean.CouponItem2) adapter.getItem(0)).getTimeText().matches("(2[89]|30)天 \\d+:\\d\\d:\\d\\d")
					&& coming.getTimeText().matches("0天 0:00:0\\d"), 3000));
			// once its start passes, the list reloads and the farm is on sale
			assertTrue(TestHost.runUntil(() -> adapter.getCount() == 3
					&& ((com.mivara.wanfantian.bean.CouponItem2) adapter.getItem(2)).getType() == 1, 15000));
			// Tapping row 0 starts the detail page through the application, and its coupnid extra
			// must equal that row's coupon id.
			list.performItemClick(null, 0, 0);
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(CouponDetailExActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(((com.mivara.wanfantian.bean.CouponItem2) adapter.getItem(0)).getCouponId(), open.getStringExtra("coupnid"));
		} finally {
			synchronized (st) {
				farm.put("start_time", start);
			}
		}
	}

	/** The share sheet the screen showed last. */
	static View sheet() {
		// Reads the application's latest popup window, which has to be showing.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** The micro-blog share the sheet handed on, answered as the stand-in client answers it. */
	static void shareToWeibo(View sheet) throws InterruptedException {
		// The micro-blog activity is built with the captured intent, and its setup records the
		// share.
		Robolectric.buildActivity(WeiboShareActivity.class, weibo(sheet)).setup();
	}

	/** What the sheet's micro-blog button hands to the client (once the share image is loaded). */
	static Intent weibo(View sheet) throws InterruptedException {
		// Earlier starts are cleared so that the peek below finds only the start made by the
		// sheet's button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		sheet.findViewById(R.id.btn_sina).performClick();
		assertTrue(TestHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		// The peeked intent is then taken, which consumes it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void t3_shareToQualify() throws Exception {
		TestHost.login("13814000003", "secret12");
		CouponDetailExActivity detail = goods("2");
		assertEquals("分享后获得抢购资格", detail.submitButton.getText().toString());
		touch(detail.submitButton);
		shareToWeibo(sheet());
		// the share is recorded on the server and the page comes back with the buy button
		assertTrue(TestHost.runUntil(() -> "抢".equals(detail.submitButton.getText().toString()), 10000));
		assertEquals("分享成功", toast());
		// The mark key is built from the stored uid, in the form "share:<uid>:game:2".
		int uid = ParamTable.getInt(detail, com.mivara.wanfantian.database.ParamTable.ParamKey.UID, 0);
		assertTrue(TestHost.server().state.marks.contains("share:" + uid + ":game:2"));
	}

	@Test
	public void t4_phoneBooking() throws Exception {
		TestHost.login("13814000004", "secret12");
		CouponDetailExActivity detail = goods("3");
		touch(detail.submitButton);
		// The booking button first shows a confirm dialog; the call is started only from its
		// positive button.
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:027-81000001", call.getData().toString());
	}

	@Test
	public void t5_imageTextDetail() throws Exception {
		CouponDetailExActivity detail = goods("1");
		detail.findViewById(R.id.tv_to_detail).performClick();
		// TestHost.startNext builds the activity that the click started.
		Activity web = TestHost.startNext();
		assertEquals(WebViewActivity.class, web.getClass());
		assertEquals("图文详情", text(web, R.id.action_bar_title));
		// The loaded URL is built from the server's origin and the goods id, which is 1.
		assertEquals(TestHost.server().origin() + "/web/organizer/game?id=1",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void t6_organizerAndAllPlaces() throws Exception {
		CouponDetailExActivity detail = goods("3");
		detail.findViewById(R.id.tv_address).performClick();
		Intent organizer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Tapping the address starts the organizer page with organizer id "1".
		assertEquals("1", organizer.getStringExtra("organizerid"));
		// the places card: one place opens its page, the last row lists them all
		ViewGroup places = (ViewGroup) detail.findViewById(R.id.custom_place_id);
		places.getChildAt(1).performClick();
		Intent place = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlaceDetailExActivity.class.getName(), place.getComponent().getClassName());
		places.getChildAt(places.getChildCount() - 1).performClick();
		Activity all = TestHost.startNext();
		assertEquals(AllPlaceActivity.class, all.getClass());
		// The list screen's adapter is private and is read by reflection.
		android.widget.BaseAdapter list = ReflectionHelpers.getField(all, "adapter");
		assertTrue(TestHost.runUntil(() -> list.getCount() == 2, 10000));
		// The first listed place is the one the card's place row opened.
		assertEquals(place.getStringExtra("place_id"), ((com.mivara.wanfantian.bean.ConfirmItemBean) list.getItem(0)).shopId);
	}

	@Test
	public void t8_shareFromOrderForm() throws Exception {
		buyer("13814000008");
		CouponDetailExActivity detail = goods("1");
		touch(detail.submitButton);
		ActivityConfirm confirm = next(detail, ActivityConfirm.class);
		// The form's right-hand action-bar button opens the share sheet.
		confirm.findViewById(R.id.ibtn_right).performClick();
		Intent sent = weibo(sheet());
		// The transaction extra is JSON text that carries the goods id as the string "1" and the
		// kind "game".
		assertTrue(sent.getStringExtra("_weibo_transaction").contains("\"id\":\"1\""));
		assertTrue(sent.getStringExtra("_weibo_transaction").contains("game"));
	}

	@Test
	public void t10_orderDetailWithCodesAndRefund() throws Exception {
		ConfirmActivity1 pay = paid("13814000010");
		// paid: the form closes and the detail opens the order
		ActivityConfirm confirm = lastConfirm;
		// The closed payment screen returns to the form, and the form then finishes and returns to
		// the detail page, both with request code 1.
		giveBack(confirm, pay, 1);
		giveBack(lastDetail, confirm, 1);
		assertTrue(lastDetail.isFinishing());
		// Once the detail page has finished, it has started the order detail screen, which is
		// built here.
		Activity detail = TestHost.startNext();
		assertEquals(OrderDetailAct.class, detail.getClass());
		ViewGroup codes = (ViewGroup) detail.findViewById(R.id.ll_order_list);
		assertTrue(TestHost.runUntil(() -> codes.getChildCount() == 2, 10000));
		JSONObject o = orders("13814000010").get(0);
		// substring(4) drops the four-character label before the code.
		String code = ((TextView) codes.getChildAt(0).findViewById(R.id.tv_actcode)).getText().toString().substring(4);
		assertEquals(o.getString("order_sn"), TestHost.server().state.codes.get(code).getString("rid"));
		assertEquals("未使用", ((TextView) codes.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
		// refund the first code
		codes.getChildAt(0).findViewById(R.id.btn_canncel).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(() -> "退订中".equals(((TextView) codes.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()), 10000));
		// The refund request leaves the code in status 3 on the server, which the row shows as
		// refunding.
		assertEquals(3, TestHost.server().state.codes.get(code).getInt("status"));
	}

	/** An order of goods 1 placed through the app and paid with the wallet set to paid; the payment screen, closed. */
	static ConfirmActivity1 paid(String phone) throws Exception {
		ConfirmActivity1 pay = order(phone);
		ShadowPayTask.paid = true;
		try {
			pay.findViewById(R.id.btn_submit).performClick();
			// The failure message includes the last toast so that a failed payment shows its
			// reason.
			assertTrue("not paid: " + toast(), TestHost.runUntil(pay::isFinishing, 10000));
			assertTrue(TestHost.runUntil(() -> orders(phone).get(0).optInt("pay_status") == 1, 10000));
		} finally {
			ShadowPayTask.paid = false;
		}
		return pay;
	}

	@Test
	public void t11_codesWithQrAndRefund() throws Exception {
		paid("13814000011");
		String sn = orders("13814000011").get(0).getString("order_sn");
		// The order is opened by its order_sn under the "orderid" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponQrcodeDetail.class).putExtra("couponid", "1").putExtra("orderid", sn);
		CouponQrcodeDetail codes = Robolectric.buildActivity(CouponQrcodeDetail.class, intent).setup().get();
		android.widget.ListView list = (android.widget.ListView) codes.findViewById(R.id.listView1);
		// The adapter holds three rows: one header row followed by one row for each of the two
		// codes.
		assertTrue(TestHost.runUntil(() -> codes.qrcodeAdapter.getCount() == 3, 10000));
		// header row with the goods, then one row a code with its QR image
		View row = codes.qrcodeAdapter.getView(1, null, list);
		String code = ((TextView) row.findViewById(R.id.tv_code)).getText().toString().replace("验证码   ", "");
		assertEquals(sn, TestHost.server().state.codes.get(code).getString("rid"));
		assertEquals("未使用", ((TextView) row.findViewById(R.id.tv_tag)).getText().toString());
		android.widget.ImageView qr = (android.widget.ImageView) row.findViewById(R.id.iv_qrcode);
		assertTrue(TestHost.runUntil(() -> qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 50, 10000));
		row.findViewById(R.id.tv_submit).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The row is rebuilt on every poll, because the old row view does not pick up the new
		// status.
		assertTrue(TestHost.runUntil(() -> "退订中".equals(((TextView) codes.qrcodeAdapter.getView(1, null, list).findViewById(R.id.tv_tag)).getText().toString()), 10000));
		assertEquals(3, TestHost.server().state.codes.get(code).getInt("status"));
	}

	static CouponDetailActivity coupon(String id, String rid, int buttonType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class).putExtra("id", id).putExtra("rid", rid)
				.putExtra("buttontype", buttonType);
		CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
		// Waits both for the coupon bean and for the submit button to be shown, since the button's
		// label depends on the loaded coupon.
		assertTrue(TestHost.runUntil(() -> coupon.couponBean != null && coupon.findViewById(R.id.btn_submit).isShown(), 10000));
		return coupon;
	}

	/** From the legacy coupon's grab button through its order form to the payment screen. */
	static ConfirmActivity1 legacyOrder(String phone) throws Exception {
		buyer(phone);
		CouponDetailActivity coupon = coupon("1", null, 0);
		assertEquals("海洋馆门票5折券", text(coupon, R.id.tv_title));
		assertEquals("抢", text(coupon, R.id.btn_submit));
		coupon.findViewById(R.id.btn_submit).performClick();
		ConfirmActivity form = next(coupon, ConfirmActivity.class);
		// Waits until the contact made by buyer() appears on the form.
		assertTrue(TestHost.runUntil(() -> "王小明".equals(text(form, R.id.tv_name)), 10000));
		form.findViewById(R.id.btn_add).performClick();
		assertEquals("2", ((TextView) form.findViewById(R.id.edt_num)).getText().toString());
		// at most the limit (2)
		form.findViewById(R.id.btn_add).performClick();
		assertEquals("2", ((TextView) form.findViewById(R.id.edt_num)).getText().toString());
		// The quantity stays at 2, and t13 expects a total of 150.00, which is 2 × 75.00.
		form.findViewById(R.id.btn_submit).performClick();
		return next(form, ConfirmActivity1.class);
	}

	@Test
	public void t13_legacyOrderForm() throws Exception {
		ConfirmActivity1 pay = legacyOrder("13814000013");
		JSONObject o = orders("13814000013").get(0);
		// An order placed from this legacy form is stored with order_type 1.
		assertEquals(1, o.getInt("order_type"));
		assertEquals(2, o.getInt("number"));
		assertEquals("王小明", o.getString("name"));
		assertEquals(o.getString("order_sn"), text(pay, R.id.tv_order_sn));
		assertEquals("x2", text(pay, R.id.tv_num));
		assertEquals("¥150.00", text(pay, R.id.tv_price_total));
		assertEquals("13814000013", text(pay, R.id.tv_phone));
	}

	@Test
	public void t12_legacyCouponPayAndRefund() throws Exception {
		legacyOrder("13814000012");
		String sn = orders("13814000012").get(0).getString("order_sn");
		// the unpaid order opened again (as the order list opens it): pay in place
		CouponDetailActivity coupon = coupon("1", sn, 1);
		// With button type 1 and an unpaid order's sn, the button offers payment instead of
		// grabbing.
		assertEquals("付款", text(coupon, R.id.btn_submit));
		coupon.findViewById(R.id.btn_submit).performClick();
		// The first attempt runs with paid false, so it fails before the successful attempt below.
		assertTrue(TestHost.runUntil(() -> "支付失败".equals(toast()), 10000));
		ShadowPayTask.paid = true;
		try {
			coupon.findViewById(R.id.btn_submit).performClick();
			assertTrue(TestHost.runUntil(() -> orders("13814000012").get(0).optInt("pay_status") == 1, 10000));
		} finally {
			ShadowPayTask.paid = false;
		}
		// the page reloads at once (before the server has the notice); pulled again, it shows the codes
		assertTrue(TestHost.runUntil(() -> "支付成功".equals(toast()), 10000));
		coupon.refreshView.refresh();
		ViewGroup rows = (ViewGroup) coupon.findViewById(R.id.ll_order_list);
		assertTrue(TestHost.runUntil(() -> rows.getChildCount() == 2, 10000));
		// Strips the label text before the code to get the key into the server's codes.
		String code = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().replace("兑换券: ", "");
		assertEquals(sn, TestHost.server().state.codes.get(code).getString("rid"));
		assertEquals("未使用", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
		// refund the first code
		rows.getChildAt(0).findViewById(R.id.tv_submit).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Polls until the rows have been rebuilt with two entries and the first one shows the
		// refunding status.
		assertTrue(TestHost.runUntil(() -> rows.getChildCount() == 2
				&& "退款中".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()), 10000));
		assertEquals(3, TestHost.server().state.codes.get(code).getInt("status"));
	}
}
