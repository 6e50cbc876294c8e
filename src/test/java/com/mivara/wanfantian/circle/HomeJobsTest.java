package com.mivara.wanfantian.circle;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home, search, discover and topic jobs (H1–H9, D1–D5) as MainActivity's tabs join them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	@Before
	public void setUp() throws Exception {
		TestHost.server();
		TestHost.device();
	}

	/** H1: the home tab shows banners, hot tags and the offer list. */
	@Test
	public void homeShowsOffers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 8000));
		System.out.println("HOME: " + TestHost.visibleText(main));
	}
}
