package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import server.State;

/** Settings (jobs.md ST1–ST6), opened from the home tab's city entry as the app does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	private static SettingActivity settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_city).performClick();
		return (SettingActivity) TestHost.startNext();
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	private static String text(SettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** ST1: the image cache's size is shown; clearing empties it and shows zero. */
	@Test
	public void st1_clearCacheShowsZero() throws Exception {
		// the image loader lives for the whole JVM: empty what earlier tests' images left in its cache
		ImageLoader.getInstance().clearDiskCache();
		File dir = com.common.lib.cache.CacheManager.getInstance().getCacheInfo().getSize();
		dir.mkdirs();
		Files.write(new File(dir, "cached").toPath(), new byte[3 * 1024 * 1024]);
		// a device whose locale writes a decimal comma still reads the size back
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		SettingActivity settings;
		try {
			settings = settings();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("3.0MB", text(settings, R.id.tv_cache));
		settings.findViewById(R.id.container_clear).performClick();
		assertEquals("0.0MB", text(settings, R.id.tv_cache));
		assertEquals(settings.getString(R.string.clear_success_text), toast());
	}

	/** ST2: checking for an update when the server has no newer version says so. */
	@Test
	public void st2_checkUpdateSaysLatest() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.container_checkupdate).performClick();
		String expected = settings.getString(R.string.alreay_new_version_text);
		assertTrue(TestHost.runUntil(() -> expected.equals(toast()), 8000));
	}

	/** ST3: feedback reaches the server and closes the screen; an empty message is refused. */
	@Test
	public void st3_feedbackIsSentAndEmptyRefused() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.ll_lable3).performClick();
		FeedBackActivity feedback = (FeedBackActivity) TestHost.startNext();
		State state = TestHost.server().state;
		int before = state.feedback.size();
		((EditText) feedback.findViewById(R.id.edt_title)).setText("13818000001");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestHost.runUntil(() -> "请填写反馈内容".equals(toast()), 8000));
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.edt_content)).setText("希望多些周末活动");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertTrue(TestHost.runUntil(feedback::isFinishing, 8000));
		assertEquals("感谢您的反馈", toast());
		JSONObject sent = state.feedback.get(before);
		assertEquals("13818000001", sent.getString("phone"));
		assertEquals("希望多些周末活动", sent.getString("message"));
		assertEquals(before + 1, state.feedback.size());
	}

	/** ST4: about shows the app's name and version. */
	@Test
	public void st4_aboutShowsVersion() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tv_about_us).performClick();
		AboutUs about = (AboutUs) TestHost.startNext();
		String version = ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString();
		assertTrue(version, version.matches(about.getString(R.string.app_name) + " V.+"));
		assertTrue(TestHost.visibleText(about).contains("关于我们"));
	}

	/** ST5: the hotline row asks first, then calls the number. */
	@Test
	public void st5_hotlineCallsAfterConfirm() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tv_phone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + settings.phoneNumber), call.getData());
	}

	/** ST6: the location row only says it is still being built. */
	@Test
	public void st6_locationRowToast() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.ll_lable2).performClick();
		assertEquals(settings.getString(R.string.developing_text), toast());
	}
}
