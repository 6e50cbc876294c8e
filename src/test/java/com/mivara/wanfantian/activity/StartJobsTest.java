package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.Calendar;

/** Start-up jobs (jobs.md S1, S2) and the start of issue 9: the launcher through splash and guide to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/** Each test is a fresh install: the app's singletons forget the previous test's database and services. */
	@Before
	public void freshInstall() throws Exception {
		TestHost.reset();
	}

	/** Launches the manifest's launcher activity as the system does and lets the splash run to its end. */
	static Activity launch(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (intent == null) {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		assertTrue("splash ends", TestHost.runUntil(welcome::isFinishing, 10000));
		return TestHost.startNext();
	}

	@Test
	public void s1_splashDownloadsTheNewBootImageAndShowsItOnTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		launch(null);
		// the download is not tied to the splash: it may end after the fade
		TestHost.runUntil(() -> new File(ParamTable.getString(app, ParamKey.bootImgFileName, "")).length() > 0, 10000);
		String path = ParamTable.getString(app, ParamKey.bootImgFileName, "");
		assertTrue("boot image stored: " + path, path.endsWith("bootimg/bootImg.jpg") && new File(path).length() > 0);
		assertEquals(TestHost.server().origin() + "/img/boot.png", ParamTable.getString(app, ParamKey.bootImgUrl, ""));
		assertTrue(ParamTable.getLong(app, ParamKey.bootImgEndTime, 0) > System.currentTimeMillis());

		// The next start shows the stored image (the server's 72×128 picture) instead of the built-in 90×160 one.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView image = welcome.findViewById(R.id.img_welcome);
		assertTrue(TestHost.runUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 72, 5000));
	}

	/** Issue 9: the launcher reaches MainActivity through the app's own code on a second start. */
	@Test
	public void s2_issue9_firstStartShowsTheFivePageGuideWhoseLastPageOpensMainAndTheSecondStartReachesMain() throws Exception {
		Activity guide = launch(null);
		assertTrue("first start: " + guide, guide instanceof GuideActivity);
		ViewPager pager = guide.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4, false);
		TestHost.runUntil(() -> false, 300);
		ImageView last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = (ImageView) pager.getChildAt(i);
			}
		}
		assertNotNull("last page takes a tap", last);
		last.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(TestHost.startNext() instanceof MainActivity);

		Activity next = launch(null);
		assertTrue("next start: " + next, next instanceof MainActivity);
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(next).contains("暑期玩水好去处"), 10000));
	}

	@Test
	public void s3_aStartAfterTheGuideSetsTheReminderForNineOClockSevenDaysOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ParamTable.putInt(app, ParamKey.versionCode, 1);
		long before = System.currentTimeMillis();
		launch(null);

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull("alarm set", alarm);
		long lastOpen = ParamTable.getLong(app, ParamKey.LastOpenTime, 0);
		assertTrue(lastOpen >= before);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
		Calendar weekOn = Calendar.getInstance();
		weekOn.setTimeInMillis(lastOpen + 7 * 86400000L);
		assertEquals(weekOn.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals("com.mivara.wanfantian.receiver.AlarmReceiver", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void s8_aDeepLinkOpensItsScreenThroughTheSplashAndMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ParamTable.putInt(app, ParamKey.versionCode, 1);
		Activity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(TestHost.server().origin() + "/web/redirect?type=place&id=5")));
		assertTrue(main instanceof MainActivity);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PlaceDetailExActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("5", opened.getStringExtra("place_id"));

		// A web link on a service host opens the web page with the encrypted p parameter appended.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse(TestHost.server().origin() + "/web/redirect?url=" + Uri.encode("http://web.service.example/web/activity?id=1") + "&shareTitle=t")));
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("com.mivara.wanfantian.activitydetail", opened.getAction());
		assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith("http://web.service.example/web/activity?id=1&p="));

		// A link to any other host opens unchanged, without the user and device ids.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse(TestHost.server().origin() + "/web/redirect?url=" + Uri.encode(TestHost.server().origin() + "/web/activity?id=1"))));
		assertEquals(TestHost.server().origin() + "/web/activity?id=1", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
	}
}
