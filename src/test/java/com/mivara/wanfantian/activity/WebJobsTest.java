/*
 * Exercises the in-app web page under Robolectric: how it is opened and its url built, its
 * toolbar, downloads, file and camera picks, voice recording, the JavaScript bridge calls, and the
 * share sheet. Each test opens a WebViewActivity on the test server, through page or through the
 * app's own buttons. It then drives the page through the shadow WebView, the bridge registered as
 * getdata, dialogs and popups. It checks the urls and scripts the page loads, the intents it
 * starts, the files it writes and the marks the server records. Background work is waited out with
 * TestHost.runUntil, or with idle, which just waits a fixed time.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.lib.crypto.AesCipher;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.untils.WebJsInterface;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import server.State;
import server.StubServer;

/** The in-app web page, its JavaScript bridge, voice recording and sharing (jobs.md W1–W8, SH1–SH2). */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	/**
	 * Set in setUp; it supplies the shadowed start queue, system services and package lookups.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Removes the microphone source that the recording test sets, so later tests do not read
		// its samples.
		ShadowAudioRecord.clearSource();
	}

	/** The page as a banner opens it (action activitydetail, the page's url and share id). */
	private WebViewActivity page(String path, String id) throws Exception {
		// The page is built with the same action, url and share id that a banner uses, so it takes
		// its url from the intent rather than from a tap on another screen.
		Intent intent = new Intent(app, WebViewActivity.class).setAction("com.mivara.wanfantian.activitydetail")
				.putExtra("url", TestHost.server().origin() + path).putExtra("id", id);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static ShadowWebView web(WebViewActivity page) {
		return shadowOf(page.webView);
	}

	/** What the page's script calls: the bridge the activity registers as "getdata". */
	private static WebJsInterface bridge(WebViewActivity page) {
		return (WebJsInterface) web(page).getJavascriptInterface("getdata");
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/**
	 * Waits 200 ms on a condition that is never met, only to let background threads and posted
	 * main-thread work run; the false result is ignored.
	 */
	private void idle() throws InterruptedException {
		TestHost.runUntil(() -> false, 200);
	}

	/** W1 + SH2: the promo page opens with the encrypted p, renewed with the uid on login; the bar works; a micro-blog share is recorded. */
	@Test
	public void w1_promoPageBarAndRecordedShare() throws Exception {
		// Starting logged out means the first url's p carries no uid.
		ParamTable.putBoolean(app, ParamKey.islogin, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The promo button appears only after the main screen has loaded, so the test waits up to
		// 8 seconds for it.
		assertTrue(TestHost.runUntil(() -> main.findViewById(R.id.ibtn_right1).getVisibility() == View.VISIBLE, 8000));
		// Clearing the queue first makes startNext return the page that the click opens.
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.ibtn_right1).performClick();
		WebViewActivity page = (WebViewActivity) TestHost.startNext();
		String url = web(page).getLastLoadedUrl();
		// The url targets the activity page with id 1 and carries p, which params decrypts to a
		// timestamp but no uid yet.
		assertTrue(url, url.startsWith(TestHost.server().origin() + "/web/activity?id=1&p="));
		assertFalse(params(url).has("uid"));
		assertTrue(params(url).has("timestamp"));
		// logging in while the page is open renews its p with the user's id
		TestHost.login("13818000101", "secret1");
		// The uid saved at login is what the renewed p must carry, and later what the share mark
		// names.
		String uid = ParamTable.getString(app, ParamKey.UID, "0");
		url = web(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TestHost.server().origin() + "/web/activity?id=1&p="));
		assertEquals(uid, params(url).getString("uid"));

		// Two history entries let both back and forward be exercised; each button is checked by
		// how many calls the shadow recorded, once each.
		web(page).pushEntryToHistory(url);
		web(page).pushEntryToHistory(TestHost.server().origin() + "/web/coupon?id=1");
		page.findViewById(R.id.btn_webback).performClick();
		page.findViewById(R.id.btn_webright).performClick();
		page.findViewById(R.id.btn_webrefresh).performClick();
		assertEquals(1, web(page).getGoBackInvocations());
		assertEquals(1, web(page).getGoForwardInvocations());
		assertEquals(1, web(page).getReloadInvocations());

		// share to the micro-blog: its client answers to WeiboShareActivity, whose broadcast records the share
		page.findViewById(R.id.ibtn_right).performClick();
		// The share button opens a popup sheet, read as the latest popup on the application's
		// shadow.
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		sheet.getContentView().findViewById(R.id.btn_sina).performClick();
		// The tap hands work to a background step, so the started intent is polled every 200 ms
		// for up to 8 seconds.
		Intent answer = null;
		long end = System.currentTimeMillis() + 8000;
		while (answer == null && System.currentTimeMillis() < end) {
			idle();
			answer = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("micro-blog client answered", answer);
		// The share intent must resolve inside this app to WeiboShareActivity; building that
		// activity with the intent runs its result handling, after which it finishes.
		assertEquals(WeiboShareActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
		WeiboShareActivity result = Robolectric.buildActivity(WeiboShareActivity.class, answer).setup().get();
		assertTrue(result.isFinishing());
		State state = TestHost.server().state;
		// The share is recorded as share:<uid>:webview:<id>, with the id this promo page carries.
		assertTrue(TestHost.runUntil(() -> state.marks.contains("share:" + uid + ":webview:1"), 8000));
		assertTrue(TestHost.runUntil(() -> "分享成功".equals(toast()), 3000));

		page.findViewById(R.id.btn_webquit).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * The p parameter is Base64 in the URL-safe alphabet; turning - and _ back into + and / gives
	 * the form AesCipher decrypts with the server's key, which yields the JSON the page was opened
	 * with.
	 */
	private static JSONObject params(String url) throws Exception {
		String p = Uri.parse(url).getQueryParameter("p");
		return new JSONObject(new AesCipher().decrypt(p.replace('-', '+').replace('_', '/'), StubServer.KEY));
	}

	/** W2: a download link asks first, then fetches the file, shows progress and opens it. */
	@Test
	public void w2_downloadLinkedFile() throws Exception {
		WebViewActivity page = page("/web/activity?id=1", "1");
		String link = TestHost.server().origin() + "/img/activity.png";
		// Starts a download of the server's image as image/png with a stated length of 0; the page
		// first asks in a dialog that names the file.
		web(page).getDownloadListener().onDownloadStart(link, "", "", "image/png", 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("activity.png"));
		confirm.findViewById(R.id.positiveButton).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The file is expected in a download folder beside the external cache directory.
		File file = new File(page.getExternalCacheDir().getParentFile(), "download/activity.png");
		Intent open = null;
		long end = System.currentTimeMillis() + 8000;
		// Polls until the finished download opens a VIEW intent for the local file with its mime
		// type. The saved bytes must equal what the server holds, and a notification with id 10001
		// must have been posted.
		while (open == null && System.currentTimeMillis() < end) {
			idle();
			open = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("downloaded file opened", open);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertEquals("image/png", open.getType());
		assertArrayEquals(TestHost.server().state.files.get("/img/activity.png"), Files.readAllBytes(file.toPath()));
		assertNotNull(shadowOf(notifications).getNotification(10001));
	}

	/** W3: the page's file input opens the image picker; the pick goes back to the page. */
	@Test
	public void w3_fileInputGetsPickedImage() throws Exception {
		WebViewActivity page = page("/web/activity?id=1", "1");
		// A one-element array holds what the callback receives, since the lambda can only write
		// through an effectively final reference.
		Uri[][] chosen = new Uri[1][];
		ValueCallback<Uri[]> input = value -> chosen[0] = value;
		// onShowFileChooser returns true when the page takes over the callback; the chooser it
		// starts wraps the real pick in EXTRA_INTENT.
		assertTrue(web(page).getWebChromeClient().onShowFileChooser(page.webView, input, null));
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// The chooser result carries one image uri, which reaches the callback as a one-element
		// array.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] {image}, chosen[0]);
	}

	/** W4: the page asks for a photo; the camera's shot goes back to the page as Base64 with its size. */
	@Test
	public void w4_pageGetsCameraPhoto() throws Exception {
		WebViewActivity page = page("/web/activity?id=1", "1");
		// The bridge call shows a choice dialog once idle; the tv_xiangji option closes it and
		// starts the camera with an output uri.
		bridge(page).pickfile();
		idle();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		choose.findViewById(R.id.tv_xiangji).performClick();
		assertFalse(choose.isShowing());
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 40 by 30 JPEG is written where the camera was told to save, as a shot would be; the
		// result carries no data because the file is the output.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		String script = web(page).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:getdata.onPickSuccess('"));
		// The page gets onPickSuccess with the Base64 image and an object holding its size in
		// bytes and its width and height in pixels; (?s) lets the Base64 span line breaks.
		assertTrue(script, script.matches("(?s).*',\\{size:\\d+,width:40,height:30\\}\\)"));
	}

	/** W5: press and hold records through LAME, preview plays to the end, OK hands the MP3 to the page. */
	@Test
	public void w5_recordVoiceClipForPage() throws Exception {
		// The microphone source yields a 440 Hz sine at a rate of 16000 samples per second,
		// amplitude 8000 around 100; t runs on across reads, so the wave stays continuous.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int t;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++) {
					buffer[offset + i] = (short) (100 + 8000 * Math.sin(t * 2 * Math.PI * 440 / 16000));
				}
				try {
					// Sleeping as long as the samples last paces reads like real time: 1600
					// samples sleep 100 ms.
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Played clips report 1000 ms, so the preview can play to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		WebViewActivity page = page("/web/activity?id=1", "1");
		bridge(page).recordstart();
		idle();
		Dialog recorder = ShadowDialog.getLatestDialog();
		assertTrue(recorder.isShowing());
		View hold = recorder.findViewById(R.id.btn_recording);
		// Press and hold is a raw down event on the record button; the volume icon's level rises
		// once samples arrive.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ImageView volume = (ImageView) recorder.findViewById(R.id.iv_record_volume);
		assertTrue(TestHost.runUntil(() -> volume.getDrawable().getLevel() > 0, 3000));
		// Holding a further 1.2 seconds lets the recording progress reach at least 1 before
		// release.
		TestHost.runUntil(() -> false, 1200);
		assertTrue(((ProgressBar) recorder.findViewById(R.id.progressBar_recording)).getProgress() >= 1);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// After release the encoder thread still finishes the MP3; joining it for up to 5 seconds
		// makes the file complete before its size and bytes are read.
		Object mp3 = ReflectionHelpers.getField(recorder, "recorder");
		((Thread) ReflectionHelpers.getField(mp3, "encodeThread")).join(5000);
		File clip = new File((String) ReflectionHelpers.getField(recorder, "filePath"));
		assertTrue(clip.getPath(), clip.getParentFile().getName().equals("video") && clip.length() > 0);

		// preview: play to the end, then OK
		ImageView play = (ImageView) recorder.findViewById(R.id.cb_play_stop);
		play.performClick();
		// Preview progress reaches 100 when the 1000 ms clip ends.
		assertTrue(TestHost.runUntil(() -> ((ProgressBar) recorder.findViewById(R.id.progressBar_playing)).getProgress() == 100, 5000));
		recorder.findViewById(R.id.btn_ok).performClick();
		assertFalse(recorder.isShowing());
		String script = web(page).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:setFileVal('"));
		// The payload sits between the setFileVal(' prefix and the two closing characters '); the
		// MIME decoder accepts line breaks inside it.
		byte[] sent = Base64.getMimeDecoder().decode(script.substring("javascript:setFileVal('".length(), script.length() - 2));
		assertArrayEquals(Files.readAllBytes(clip.toPath()), sent);
		// An MPEG audio frame starts with 11 set bits: all of the first byte and the top three
		// bits of the second.
		assertTrue("MPEG audio frame", (sent[0] & 0xFF) == 0xFF && (sent[1] & 0xE0) == 0xE0);
	}

	/** W6: a page's share names its target: the micro-blog gets the page's link and id; type 0 opens the sheet. */
	@Test
	public void w6_pageAsksToShare() throws Exception {
		WebViewActivity page = page("/web/activity?id=1", "1");
		String link = TestHost.server().origin() + "/web/coupon?id=5";
		shadowOf(app).clearNextStartedActivities();
		// Type 3 picks the micro-blog; the transaction extra on the started intent carries the id
		// taken from the shared link, 5, and the type webview.
		bridge(page).webShare("亲子游", "一起去玩", TestHost.server().origin() + "/img/activity.png", link, "3");
		Intent answer = null;
		long end = System.currentTimeMillis() + 8000;
		while (answer == null && System.currentTimeMillis() < end) {
			idle();
			answer = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("shared to the micro-blog", answer);
		JSONObject transaction = new JSONObject(answer.getStringExtra("_weibo_transaction"));
		assertEquals("5", transaction.getString("id"));
		assertEquals("webview", transaction.getString("type"));

		// Type 0 names no target, so the share sheet opens instead.
		bridge(page).webShare("亲子游", "一起去玩", "", link, "0");
		idle();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	/** W7: the page's navigation calls open their screens; most close the page. */
	@Test
	public void w7_pageNavigates() throws Exception {
		// Each row holds the bridge method, its String argument or null for none, the activity it
		// must start, and whether the page finishes.
		String[][] calls = {
				{"bind_phone", null, BindingPhoneActivity.class.getName(), "closes"},
				{"user_login", null, LoginActivity.class.getName(), "stays"},
				{"reg_user", null, RegisterActivity.class.getName(), "closes"},
				{"game_info", "3", CouponDetailExActivity.class.getName(), "stays"},
				{"special_info", "2", TopicDetailAct.class.getName(), "closes"},
				{"shop_info", "1", PlaceDetailExActivity.class.getName(), "closes"},
				{"scan_qrcode", null, MainActivityCapture.class.getName(), "closes"}};
		for (String[] call : calls) {
			// A new page is opened per call, since calls that close finish the page they run on.
			WebViewActivity page = page("/web/activity?id=1", "1");
			shadowOf(app).clearNextStartedActivities();
			if (call[1] == null) {
				// Methods without an argument are called bare; the others get their argument typed
				// as String, so reflection finds the overload that takes one String.
				ReflectionHelpers.callInstanceMethod(bridge(page), call[0]);
			} else {
				ReflectionHelpers.callInstanceMethod(bridge(page), call[0], ReflectionHelpers.ClassParameter.from(String.class, call[1]));
			}
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertNotNull(call[0], next);
			assertEquals(call[0], call[2], next.getComponent().getClassName());
			assertEquals(call[0], "closes".equals(call[3]), page.isFinishing());
		}
	}

	/** W8: Settings opens the user agreement page. */
	@Test
	public void w8_userAgreement() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_useragreement).performClick();
		Activity agreement = TestHost.startNext();
		assertTrue(agreement instanceof AgreementWebViewActivity);
		assertTrue(TestHost.visibleText(agreement).contains("用户协议"));
		String url = shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webView1)).getLastLoadedUrl();
		// Only the path is compared, so the host and query of the agreement url may vary.
		assertEquals("/web/index/statement", Uri.parse(url).getPath());
	}

	/** SH1: the sheet hands the page's link to WeChat and QQ through their stand-ins; a refused hand-over says it failed. */
	@Test
	public void sh1_shareSheetHandsLinkOn() throws Exception {
		WebViewActivity page = page("/web/activity?id=1", "1");
		// the page loads its picture, which the share takes as thumbnail
		web(page).getWebViewClient().onLoadResource(page.webView, TestHost.server().origin() + "/img/activity.png");
		idle();
		page.findViewById(R.id.ibtn_right).performClick();
		PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
		// The friends button closes the sheet, and the WeChat path reports success with a toast.
		sheet.getContentView().findViewById(R.id.btn_friends).performClick();
		assertFalse(sheet.isShowing());
		assertTrue(TestHost.runUntil(() -> "分享成功".equals(toast()), 8000));

		// Resetting the toasts keeps the earlier success from satisfying the next wait.
		ShadowToast.reset();
		page.findViewById(R.id.ibtn_right).performClick();
		sheet.getContentView().findViewById(R.id.btn_qq).performClick();
		assertTrue(TestHost.runUntil(() -> "分享成功".equals(toast()), 3000));

		// WeChat refuses the request (as when it is not installed)
		ShadowToast.reset();
		// Replacing the share helper's wxApi with one whose sendReq returns false makes the WeChat
		// path fail, which shows the failure toast.
		ReflectionHelpers.setField(ShareUtils.getInstance(app), "wxApi", new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		});
		page.findViewById(R.id.ibtn_right).performClick();
		sheet.getContentView().findViewById(R.id.btn_weixin).performClick();
		assertTrue(TestHost.runUntil(() -> "分享失败".equals(toast()), 8000));
	}
}
