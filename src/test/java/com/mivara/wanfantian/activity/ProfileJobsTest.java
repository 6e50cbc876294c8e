/*
 * Exercises the Me tab and the profile screens reached from it against a server object whose State
 * the tests both seed and read directly. Each test calls me(), which logs in a fresh account,
 * records the activities the login started, builds MainActivity and switches to the Me tab. From
 * then on, the uid and token that login stored in ParamTable tie the screens to that server user.
 * Setup the UI does not offer goes through post(), or through writes to State made while holding
 * the State's monitor, the same lock every read here takes. Assertions poll with TestHost.runUntil
 * and inspect started intents through Robolectric shadows; a target screen is built only when a
 * test goes on using it.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.CollectBean;
import com.mivara.wanfantian.bean.CouponItem3;
import com.mivara.wanfantian.bean.FriendInfo;
import com.mivara.wanfantian.bean.Message2;
import com.mivara.wanfantian.bean.OrderInfo;
import com.mivara.wanfantian.database.BabyInfoDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.QrCodeLoader;
import com.mivara.wanfantian.widget.PullToRefreshView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.State;

/** Me tab and profile jobs (P1–P18): logged in through the app's login, each reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Set by me(). p17 derives the other users' numbers from it, and p18 uses it as the buyer's
	 * phone.
	 */
	private String phone;
	private MainActivity main;
	private ActivityController<MainActivity> mainController;
	/**
	 * Each entry is the component followed by ":" and the "editaction" extra (0 when absent),
	 * filled by me() from the intents the login started. p12 looks for the baby editor with action
	 * 1 here.
	 */
	private final List<String> startedAtLogin = new java.util.ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	/** Logs a fresh account in and opens the Me tab of the main screen; returns the tab's root view. */
	private View me() throws Exception {
		State st = state();
		synchronized (st) {
			// The phone is derived from the current user count: for example, 7 users gives the
			// suffix 00007, so successive me() calls in one reset host get different numbers. The
			// count is read under the State lock.
			phone = String.format("138120%05d", st.users.size());
		}
		TestHost.login(phone, "secret12");
		// Drains every intent queued during login into startedAtLogin, so the tests can still
		// check them after the queue is emptied.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			startedAtLogin.add(started.getComponent() + ":" + started.getIntExtra("editaction", 0));
		}
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		main.findViewById(R.id.tab_btn_5).performClick();
		// A condition that is never true just runs the loop for 1500 ms, letting the tab's
		// requests finish; the false result is ignored.
		TestHost.runUntil(() -> false, 1500);
		// Discards intents queued while the tab loaded, so each test's getNextStartedActivity sees
		// only intents its own clicks caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The Me tab's fragment is found by the tag "4", the tab opened by tab_btn_5.
		return main.getSupportFragmentManager().findFragmentByTag("4").getView();
	}

	private int uid() {
		// The uid that login stored. The default "0" would parse to 0 if no login had happened.
		return Integer.parseInt(ParamTable.getString(main, ParamKey.UID, "0"));
	}

	private State state() throws Exception {
		return TestHost.server().state;
	}

	/** Clicks a view of the Me tab and builds the screen it starts. */
	private Activity open(View tab, int id) {
		tab.findViewById(id).performClick();
		return TestHost.startNext();
	}

	@Test
	public void p1_profileSummary() throws Exception {
		View tab = me();
		State st = state();
		synchronized (st) {
			// The server's user JSONObject is edited in place, so the next profile request returns
			// the new signature and sex.
			JSONObject u = st.users.get(uid());
			u.put("sign", "周末去公园").put("sex", 2);
			// The server now holds exactly one baby. As asserted below, the tab then shows
			// iv_baby_3 and leaves iv_baby_2 invisible.
			st.babies.put(9001, new JSONObject().put("id", 9001).put("uid", uid()).put("name", "豆豆").put("img", "").put("sex", 1).put("birth", 0));
		}
		// The two unread notices do not show on the pull; they show after the pause and resume
		// below.
		notices(2, 4, null);
		((PullToRefreshView) tab.findViewById(R.id.pullToRefreshView)).headerRefreshing();
		// The wait's result is unchecked, because the asserts that follow fail anyway if the
		// signature never arrived.
		TestHost.runUntil(() -> "周末去公园".equals(((TextView) tab.findViewById(R.id.tv_subject)).getText().toString()), 5000);
		assertEquals(ParamTable.getString(main, ParamKey.username, ""), ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("周末去公园", ((TextView) tab.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals(String.valueOf(uid()), ((TextView) tab.findViewById(R.id.tv_description)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_baby_3).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.iv_baby_2).getVisibility());
		assertEquals("退出账号", ((TextView) tab.findViewById(R.id.btn_exit)).getText().toString());
		// Pausing and resuming the main screen makes it refresh the unread count, which must equal
		// the two seeded notices.
		mainController.pause().resume();
		assertTrue(TestHost.runUntil(() -> "未读 2".equals(((TextView) tab.findViewById(R.id.tv_messae_num)).getText().toString()), 5000));
	}

	@Test
	public void p2_changeAvatarFromGallery() throws Exception {
		EditUserInfo edit = (EditUserInfo) open(me(), R.id.btn_right);
		edit.findViewById(R.id.fl_avater).performClick();
		// Picking from the gallery starts a request with code 1. Its result leads to a crop
		// request with code 2 and an output size of 150.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The 150x150 bitmap handed back in the "data" extra is what the screen uploads.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		State st = state();
		// Once the stored avatar path contains "/upload/", the server's img for the user must be
		// its suffix, and the stored file must be non-empty.
		assertTrue(TestHost.runUntil(() -> ParamTable.getString(edit, ParamKey.avatar, "").contains("/upload/"), 5000));
		synchronized (st) {
			String img = st.users.get(uid()).getString("img");
			assertTrue(ParamTable.getString(edit, ParamKey.avatar, "").endsWith(img));
			assertTrue(st.files.get(img).length > 0);
		}
	}

	@Test
	public void p3_changeSex() throws Exception {
		EditUserInfo edit = (EditUserInfo) open(me(), R.id.btn_right);
		edit.findViewById(R.id.fl_sex).performClick();
		// Selects the context-menu item with id 2, which must set sex 2 locally, on the label and
		// on the server.
		edit.onContextItemSelected(new RoboMenuItem(2));
		assertTrue(TestHost.runUntil(() -> ParamTable.getInt(edit, ParamKey.sex, 0) == 2, 5000));
		assertEquals("女", edit.sexText.getText().toString());
		State st = state();
		synchronized (st) {
			assertEquals(2, st.users.get(uid()).getInt("sex"));
		}
	}

	@Test
	public void p4_changeUsername() throws Exception {
		EditUserInfo edit = (EditUserInfo) open(me(), R.id.btn_right);
		edit.findViewById(R.id.fl_username).performClick();
		// The username row starts EditUserName, which is built so its form can be filled in.
		EditUserName name = (EditUserName) TestHost.startNext();
		((EditText) name.findViewById(R.id.edt_username)).setText("小明妈妈");
		name.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestHost.runUntil(() -> "小明妈妈".equals(ParamTable.getString(name, ParamKey.username, "")), 5000));
		State st = state();
		synchronized (st) {
			assertEquals("小明妈妈", st.users.get(uid()).getString("username"));
		}
	}

	@Test
	public void p5_editSignatureWithDiscardConfirm() throws Exception {
		EditUserInfo edit = (EditUserInfo) open(me(), R.id.btn_right);
		edit.findViewById(R.id.fl_info).performClick();
		EditSignActivity sign = (EditSignActivity) TestHost.startNext();
		((EditText) sign.findViewById(R.id.edt_username)).setText("爱旅行");
		// Pressing back with unsaved text must open a confirmation and keep the screen open.
		sign.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertFalse(sign.isFinishing());
		// The negative button leaves the edited text in place: the save that follows still stores
		// that text locally and on the server.
		confirm.findViewById(R.id.negativeButton).performClick();
		sign.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHost.runUntil(sign::isFinishing, 5000));
		assertEquals("爱旅行", ParamTable.getString(sign, ParamKey.userSign, ""));
		State st = state();
		synchronized (st) {
			assertEquals("爱旅行", st.users.get(uid()).getString("sign"));
		}
	}

	/** The text of the QR code in an image file, or null while there is none. */
	private static String qrText(String path) {
		// decodeFile yields null while the file is missing or unreadable, which keeps polling
		// callers waiting.
		Bitmap qr = BitmapFactory.decodeFile(path);
		if (qr == null) {
			return null;
		}
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Fills the pixels row by row, using the image width as the stride, in the form
		// RGBLuminanceSource expects.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		try {
			// Any decoding failure, such as no code being found yet, becomes null rather than
			// failing the poll.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void p6_qrCardAndShare() throws Exception {
		MyQrcodeActivity card = (MyQrcodeActivity) open(me(), R.id.btn_qrcode);
		// The card must encode the redirect link with the user's uid. The cached image is looked
		// up by that same link.
		String link = "http://web.example/web/redirect?uid=" + uid();
		assertTrue(TestHost.runUntil(() -> link.equals(qrText(QrCodeLoader.getInstance(card).getCachePath(link))), 5000));
		card.findViewById(R.id.ibtn_right).performClick();
		// The share button must open a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
	/** Puts n notices of the user on the server (setup), as the server sends them; returns their ids, oldest first. */
	private int[] notices(int n, int type, JSONObject link) throws Exception {
		State st = state();
		int[] ids = new int[n];
		synchronized (st) {
			for (int i = 0; i < n; i++) {
				ids[i] = 60000 + uid() * 100 + i;
				// With a null link, JSONObject.put removes the key, so such notices carry no
				// link_id at all.
				st.notices.put(ids[i], new JSONObject().put("id", ids[i]).put("uid", uid()).put("type", type).put("title", "通知" + i)
						.put("message", "内容" + i).put("is_new", 1).put("time", System.currentTimeMillis() / 1000).put("link_id", link));
			}
		}
		return ids;
	}

	private MessageListAct messages(View tab) throws Exception {
		MessageListAct list = (MessageListAct) open(tab, R.id.btn_message);
		// Returns only after the first page holds rows.
		assertTrue(TestHost.runUntil(() -> list.adapter.getCount() > 0, 5000));
		return list;
	}

	@Test
	public void p7_notificationsPageAndOpenMarksRead() throws Exception {
		View tab = me();
		int[] ids = notices(12, 5, new JSONObject().put("id", 3).put("type", "coupon").put("lid", "R77"));
		MessageListAct list = messages(tab);
		// The first page holds 10 of the 12 notices. The footer refresh must load the remaining 2.
		assertEquals(10, list.adapter.getCount());
		list.onFooterRefresh((PullToRefreshView) list.findViewById(R.id.pullToRefreshView));
		assertTrue(TestHost.runUntil(() -> list.adapter.getCount() == 12, 5000));
		Message2 newest = (Message2) list.adapter.getItem(0);
		// The notice with the highest index comes first in the list.
		assertEquals(String.valueOf(ids[11]), newest.id);
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		// Position 0 is clicked with a null view. The coupon link's "id" and "lid" must arrive as
		// the "id" and "rid" extras.
		listView.performItemClick(null, 0, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", opened.getStringExtra("id"));
		assertEquals("R77", opened.getStringExtra("rid"));
		// Opening a notice marks only that notice read: on the server, ids[10] must still be
		// unread.
		assertTrue(TestHost.runUntil(() -> newest.unread == 0, 5000));
		State st = state();
		synchronized (st) {
			assertEquals(0, st.notices.get(ids[11]).getInt("is_new"));
			assertEquals(1, st.notices.get(ids[10]).getInt("is_new"));
		}
	}

	@Test
	public void p8_batchMarkRead() throws Exception {
		View tab = me();
		int[] ids = notices(3, 4, null);
		MessageListAct list = messages(tab);
		PullToRefreshView refresh = (PullToRefreshView) list.findViewById(R.id.pullToRefreshView);
		// btn_right switches the list into edit mode.
		list.findViewById(R.id.btn_right).performClick();
		// in edit mode a pull down does not reload (and clear) the list; leaving edit mode allows it again
		assertFalse(pullsDown(refresh));
		// Selects all rows, marks them read, then confirms. btn_read disappears once edit mode
		// ends.
		list.findViewById(R.id.btn_all).performClick();
		list.findViewById(R.id.btn_read).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(() -> list.findViewById(R.id.btn_read).getVisibility() == View.GONE, 5000));
		assertTrue(pullsDown(refresh));
		State st = state();
		synchronized (st) {
			for (int id : ids) {
				assertEquals(0, st.notices.get(id).getInt("is_new"));
			}
		}
		// The local rows must be marked read as well as the server's; row 2 is the last of the
		// three.
		assertEquals(0, ((Message2) list.adapter.getItem(2)).unread);
	}

	/** Whether a finger drawn down over the list starts a header pull. */
	private static boolean pullsDown(PullToRefreshView view) {
		// A DOWN at y 0 followed by a MOVE to y 300. The MOVE's intercept result tells whether the
		// view takes the gesture over as a header pull.
		view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
	}

	@Test
	public void p9_batchDelete() throws Exception {
		View tab = me();
		int[] ids = notices(2, 4, null);
		MessageListAct list = messages(tab);
		list.findViewById(R.id.btn_right).performClick();
		((ListView) list.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		list.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(() -> list.adapter.getCount() == 1, 5000));
		State st = state();
		synchronized (st) {
			assertFalse(st.notices.containsKey(ids[1]));
			assertTrue(st.notices.containsKey(ids[0]));
		}
		// Enters edit mode again, selects all and deletes. With nothing left, the no-data
		// container must show.
		list.findViewById(R.id.btn_right).performClick();
		list.findViewById(R.id.btn_all).performClick();
		list.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(() -> list.findViewById(R.id.container_no_data).getVisibility() == View.VISIBLE, 5000));
	}
	/** Sends a request of the logged-in user straight to the server (setup), with the session's token. */
	private JSONObject post(String path, JSONObject p) throws Exception {
		// Adds uid and token to the caller's object itself before sending it.
		return TestHost.post(path, p.put("uid", uid()).put("token", ParamTable.getString(main, ParamKey.access_token, "")));
	}

	@Test
	public void p10_favouritesFollowChangesElsewhere() throws Exception {
		View tab = me();
		// Both favourites are added on the server, not through the UI, so the list has to show
		// what changed elsewhere.
		post("/user/collect/update", new JSONObject().put("act", "add").put("type", "shop").put("link_id", 2));
		post("/user/collect/update", new JSONObject().put("act", "add").put("type", "organizer").put("link_id", 1));
		CollectionListAct list = (CollectionListAct) open(tab, R.id.btn_foc);
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> listView.getAdapter().getCount() == 2, 5000));
		// Row 1 is the shop and row 0 the organizer, in the order the list received them.
		CollectBean shop = (CollectBean) listView.getAdapter().getItem(1);
		assertEquals("shop", shop.type);
		assertEquals("小画家美术馆", shop.title);
		listView.performItemClick(null, 1, 1);
		PlaceDetailExActivity place = (PlaceDetailExActivity) TestHost.startNext();
		assertEquals("2", place.placeId);
		// Waiting until the place counts as favourited makes the click below remove it rather than
		// add it.
		assertTrue(TestHost.runUntil(() -> place.isCollected == 1, 5000));
		place.findViewById(R.id.ibtn_right_1).performClick();
		assertTrue(TestHost.runUntil(() -> listView.getAdapter().getCount() == 1, 5000));
		assertEquals("organizer", ((CollectBean) listView.getAdapter().getItem(0)).type);
		State st = state();
		synchronized (st) {
			// The server keeps each favourite as a "collect:uid:type:id" mark; its absence proves
			// the removal reached the server.
			assertFalse(st.marks.contains("collect:" + uid() + ":shop:2"));
		}
	}
	/** Pulls the Me tab down and waits until the refreshed profile is stored. */
	private void refresh(View tab) throws Exception {
		((PullToRefreshView) tab.findViewById(R.id.pullToRefreshView)).headerRefreshing();
		TestHost.runUntil(() -> false, 1500);
	}

	/** A baby of the user on the server (setup through its own endpoint), then the Me tab refreshed. */
	private MyBabyActivity babies(View tab, String... names) throws Exception {
		for (String name : names) {
			// Each name is added through the server's baby endpoint. The Me tab is refreshed
			// afterwards so its baby icons follow.
			post("/user/info/baby", new JSONObject().put("act", "add").put("username", name).put("sex", 1).put("old", 1600000000L));
		}
		refresh(tab);
		return (MyBabyActivity) open(tab, R.id.tv_baby_info);
	}

	/** Opens the editor of a listed baby through its row's edit icon. */
	private EditBabyInfoAct editBaby(MyBabyActivity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		// Builds a row view straight from the adapter with no convertView and clicks its edit
		// icon, whose listener starts the editor.
		listView.getAdapter().getView(position, null, listView).findViewById(R.id.ll_edit).performClick();
		return (EditBabyInfoAct) TestHost.startNext();
	}

	@Test
	public void p11_myBabies() throws Exception {
		View tab = me();
		MyBabyActivity list = babies(tab, "大宝", "二宝");
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("大宝", ((BabyInfo) listView.getAdapter().getItem(0)).name);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_right).getVisibility());
		// After the refresh, two babies make iv_baby_2 visible on the Me tab.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_baby_2).getVisibility());
		EditBabyInfoAct edit = editBaby(list, 1);
		assertEquals("二宝", ((EditText) edit.findViewById(R.id.edt_name)).getText().toString());
	}

	@Test
	public void p12_addBabyWithPhoto() throws Exception {
		MyBabyActivity list = (MyBabyActivity) open(me(), R.id.tv_baby_info);
		// The entry format matches what me() records. A new account without a baby must have got
		// the editor with action 1 at login.
		assertTrue(startedAtLogin.contains(new ComponentName(list, EditBabyInfoAct.class) + ":1"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.container_no_data).getVisibility());
		list.findViewById(R.id.btn_right).performClick();
		EditBabyInfoAct add = (EditBabyInfoAct) TestHost.startNext();
		((EditText) add.findViewById(R.id.edt_name)).setText("乐乐");
		add.findViewById(R.id.fl_sex).performClick();
		// Menu item id 2, titled with the princess text, must be stored as sex 2 on the server.
		add.onContextItemSelected(new RoboMenuItem(2).setTitle(add.getString(R.string.princess_text)));
		add.findViewById(R.id.fl_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 5 means June, shown as 2021年06月01日.
		picker.updateDate(2021, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date callback update the birth text before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2021年06月01日", add.birthView.getText().toString());
		add.findViewById(R.id.btn_right).performClick();
		// Saving without a photo must only show a toast asking for an image; nothing is sent.
		assertEquals("为宝宝上传一张可爱图片吧！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString());
		add.findViewById(R.id.fr_edit_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		// The camera uses request code 0. Its null result data is still followed by a crop
		// request, whose bitmap result supplies the photo.
		assertEquals(0, camera.requestCode);
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		add.findViewById(R.id.btn_right).performClick();
		// The editor finishes after saving. Its babyInfo then carries the new server id used
		// below.
		assertTrue(TestHost.runUntil(add::isFinishing, 5000));
		State st = state();
		synchronized (st) {
			JSONObject baby = st.babies.get(Integer.parseInt(add.babyInfo.babyId));
			assertEquals("乐乐", baby.getString("name"));
			assertEquals(2, baby.getInt("sex"));
			assertTrue(baby.getString("img").startsWith("/upload/"));
		}
		// The local baby table must also hold the one baby, with an uploaded avatar path.
		List<BabyInfo> stored = BabyInfoDao.getBabyList(add);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).avatar.contains("/upload/"));
	}

	@Test
	public void p13_editBaby() throws Exception {
		MyBabyActivity list = babies(me(), "小米");
		EditBabyInfoAct edit = editBaby(list, 0);
		((EditText) edit.findViewById(R.id.edt_name)).setText("小米粒");
		edit.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHost.runUntil(edit::isFinishing, 5000));
		State st = state();
		synchronized (st) {
			assertEquals("小米粒", st.babies.get(Integer.parseInt(edit.babyInfo.babyId)).getString("name"));
		}
		assertEquals("小米粒", BabyInfoDao.getBabyList(edit).get(0).name);

		// An editor opened to edit without a baby record closes instead of crashing.
		assertTrue(Robolectric.buildActivity(EditBabyInfoAct.class, new Intent().putExtra("editaction", 2)).setup().get().isFinishing());
	}

	@Test
	public void p14_deleteBaby() throws Exception {
		MyBabyActivity list = babies(me(), "糖糖");
		EditBabyInfoAct edit = editBaby(list, 0);
		edit.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(TestHost.runUntil(edit::isFinishing, 5000));
		State st = state();
		synchronized (st) {
			assertFalse(st.babies.containsKey(Integer.parseInt(edit.babyInfo.babyId)));
		}
		// No babies left gives a null list. baby_flag must be stored as 0; the default of 1 tells
		// an unset flag apart.
		assertNull(BabyInfoDao.getBabyList(edit));
		assertEquals(0, ParamTable.getInt(edit, ParamKey.baby_flag, 1));
	}
	@Test
	public void p15_myPosts() throws Exception {
		View tab = me();
		// Adds the user to circle 1, then sends a post there. The post's content is a JSON array
		// of parts, each with "t" and "val", passed as a string.
		post("/social/circle/saveMember", new JSONObject().put("cid", 1).put("uids", new JSONArray().put(uid())));
		JSONArray text = new JSONArray().put(new JSONObject().put("t", 1).put("val", "周末一起去公园"));
		int mid = post("/social/sendpost/index", new JSONObject().put("cid", 1).put("title", "约玩").put("content", text.toString()))
				.getJSONObject("response_params").getInt("mid");
		MyInfoActivity posts = (MyInfoActivity) open(tab, R.id.ll_msg);
		// The title is the stored username followed by the posts suffix.
		assertEquals(ParamTable.getString(posts, ParamKey.username, "") + "的发言", ((TextView) posts.findViewById(R.id.action_bar_title)).getText().toString());
		ListView listView = (ListView) posts.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> listView.getAdapter().getCount() > 0, 5000));
		assertTrue(TestHost.visibleText(posts).contains("约玩"));
		listView.performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CircleMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent must carry the mid the server returned for the post.
		assertEquals(String.valueOf(mid), detail.getStringExtra("mid"));
	}

	@Test
	public void p16_myCircles() throws Exception {
		View tab = me();
		// Membership in circles 2 and 3 must give exactly two rows.
		post("/social/circle/saveMember", new JSONObject().put("cid", 2).put("uids", new JSONArray().put(uid())));
		post("/social/circle/saveMember", new JSONObject().put("cid", 3).put("uids", new JSONArray().put(uid())));
		MyCircleActivity circles = (MyCircleActivity) open(tab, R.id.ll_circle);
		ListView listView = (ListView) circles.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> listView.getAdapter().getCount() == 2, 5000));
		assertTrue(TestHost.visibleText(circles).contains("汉口亲子游"));
		CircleInfo first = (CircleInfo) listView.getAdapter().getItem(0);
		listView.performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent must carry the cid of the clicked first row.
		assertEquals(first.cid, detail.getStringExtra("cid"));
	}

	/** Registers another user on the server (setup) and returns its uid. */
	private int otherUser(String phone) throws Exception {
		// Creates the account, then finds its uid by phone. The phone is thrown as an
		// AssertionError if no server user has it.
		TestHost.account(phone, "secret12");
		State st = state();
		synchronized (st) {
			for (JSONObject u : st.users.values()) {
				if (phone.equals(u.optString("phone"))) {
					return u.getInt("uid");
				}
			}
		}
		throw new AssertionError(phone);
	}

	@Test
	public void p17_myPlaymates() throws Exception {
		View tab = me();
		// Replacing the "138120" prefix keeps the suffix, giving three numbers that differ from
		// the user's and from each other.
		int a = otherUser(phone.replace("138120", "138121")), b = otherUser(phone.replace("138120", "138122")), c = otherUser(phone.replace("138120", "138123"));
		State st = state();
		synchronized (st) {
			// A mark "follow:x:y" means x follows y. The user and a follow each other, the user
			// follows b, and c follows the user. So fans = {a, c} = 2, mutual = {a} = 1, and
			// follows = {a, b} = 2, which are the button counts asserted below.
			st.marks.add("follow:" + uid() + ":" + a);
			st.marks.add("follow:" + a + ":" + uid());
			st.marks.add("follow:" + uid() + ":" + b);
			st.marks.add("follow:" + c + ":" + uid());
		}
		MyPlaymatesActivity mates = (MyPlaymatesActivity) open(tab, R.id.tv_friend_info);
		assertTrue(TestHost.runUntil(() -> mates.fansButton.getText().toString().startsWith("2"), 5000));
		assertEquals("1\n相互关注", mates.concernButton.getText().toString());
		assertEquals("2\n我的关注", mates.friendsButton.getText().toString());
		mates.fansButton.performClick();
		ListView fans = null;
		for (Fragment f : mates.getSupportFragmentManager().getFragments()) {
			// The fragment whose "tab" argument is 2 holds the fans list.
			if (f.getArguments().getInt("tab") == 2) {
				fans = (ListView) f.getView().findViewById(R.id.listView1);
			}
		}
		// Copied into a final local so the lambda below can read it.
		ListView list = fans;
		assertTrue(TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
		FriendInfo fan = (FriendInfo) list.getAdapter().getItem(0);
		// The order of the two fans is not fixed, so either a or c is accepted at row 0.
		assertTrue(fan.uid.equals(String.valueOf(a)) || fan.uid.equals(String.valueOf(c)));
		list.performItemClick(null, 0, 0);
		Intent user = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(fan.uid, user.getStringExtra("lookuid"));
	}
	/** The list of one order tab, shown as the tab strip shows it. */
	private ListView orderTab(OrderListActivity orders, int tab) throws Exception {
		((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(tab);
		// A one-element array lets the polling lambda hand out the list it finds.
		ListView[] list = {null};
		TestHost.runUntil(() -> {
			for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
				if (f.getArguments().getInt("tab") == tab && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.listView1);
				}
			}
			// The page's fragment, view and adapter may only appear after setCurrentItem, so all
			// three are polled together with a non-empty adapter.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
		}, 5000);
		// Each order tab must hold exactly one row.
		assertEquals(1, list[0].getAdapter().getCount());
		return list[0];
	}

	private String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void p18_ordersInFourStates() throws Exception {
		View tab = me();
		JSONObject buyer = new JSONObject().put("name", "王女士").put("phone", phone).put("number", 1);
		// Each order gets its own copy of buyer, since post() adds fields to the object it is
		// given. Here "number" 2 replaces the buyer's 1.
		String unpaid = post("/pay/index/index", new JSONObject(buyer.toString()).put("order_type", 1).put("coupon_id", 1).put("number", 2))
				.getJSONObject("response_params").getString("order_sn");
		String game = post("/pay/index/index", new JSONObject(buyer.toString()).put("order_type", 2).put("coupon_id", 1).put("order_id", 11).put("number", 3))
				.getJSONObject("response_params").getString("order_sn");
		// A pay_status of 1 in the notify call settles the order with three tickets and creates
		// its codes, which carry the order sn as "rid".
		TestHost.post("/pay/notify/index", new JSONObject().put("order_sn", game).put("pay_status", 1));
		List<String> codes = new java.util.ArrayList<>();
		State st = state();
		synchronized (st) {
			// Collects that order's three codes, in the order the server's map iterates them.
			for (JSONObject c : st.codes.values()) {
				if (game.equals(c.getString("rid"))) {
					codes.add(c.getString("code"));
				}
			}
		}
		// codes[0] goes to the backpay endpoint (shown later on the fourth tab), and codes[1] is
		// used by the merchant. That leaves exactly one code per tab: unused, used and backpay.
		post("/pay/index/backpay", new JSONObject().put("order_sn", game).put("password", codes.get(0)));
		// the seeded merchant; UserChatScanJobsTest logs in as it with the same password
		TestHost.account("13900000001", "pw123456");
		JSONObject merchant = TestHost.post("/user/login/localin", new JSONObject().put("phone", "13900000001").put("password", "pw123456")).getJSONObject("response_params");
		// The merchant logs in and uses codes[1], so this order also appears on the used tab.
		TestHost.post("/pay/usecode", new JSONObject().put("uid", merchant.getInt("uid")).put("token", merchant.getString("token")).put("code", codes.get(1)));

		OrderListActivity orders = (OrderListActivity) open(tab, R.id.btn_order);
		ListView wait = orderTab(orders, 0);
		wait.performItemClick(null, 0, 0);
		Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConfirmActivity1.class.getName(), confirm.getComponent().getClassName());
		// The payment screen receives the unpaid order through its "orderinfo" extra.
		assertEquals(unpaid, ((OrderInfo) confirm.getSerializableExtra("orderinfo")).getOrderSn());
		// two tickets at the seeded ¥75 each
		Activity pay = Robolectric.buildActivity(ConfirmActivity1.class, confirm).setup().get();
		assertEquals("¥150.00", ((TextView) pay.findViewById(R.id.tv_price_total)).getText().toString());
		ListView unused = orderTab(orders, 1);
		// An unused ticket's row hides its submit button, and clicking the row opens the QR code
		// detail.
		assertEquals(View.GONE, unused.getAdapter().getView(0, null, unused).findViewById(R.id.btn_submit).getVisibility());
		unused.performItemClick(null, 0, 0);
		assertEquals(CouponQrcodeDetail.class.getName(), started());
		ListView used = orderTab(orders, 2);
		used.performItemClick(null, 0, 0);
		assertEquals(OrderDetailAct.class.getName(), started());
		// A used ticket's submit button opens the comment screen, while the row itself opens the
		// order detail.
		used.getAdapter().getView(0, null, used).findViewById(R.id.btn_submit).performClick();
		assertEquals(CommentStandActivity.class.getName(), started());
		ListView back = orderTab(orders, 3);
		// The backpay row shows its state text in place of a time, and its detail receives the
		// order sn as "orderid".
		assertEquals("退订中", ((CouponItem3) back.getAdapter().getItem(0)).getTime());
		back.performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(game, detail.getStringExtra("orderid"));
	}
}
