/*
 * Exercises the home tab of MainActivity and the screens it leads to: banners, hot tags, the tag
 * list, tag results with their filter popups, search and search results. Most tests start from
 * home(), which waits until the offer list and the right icon are ready. Others build the target
 * activity directly with the extras it reads. Taps are checked through the next intent in the
 * application shadow's queue, and list contents through adapters. goodsAdapter and onFooterRefresh
 * are reached through ReflectionHelpers. pick() drives the filter popups, and places() turns a
 * place list into titles for comparisons that depend on order.
 */
package com.mivara.wanfantian.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.activity.DisCoverActivity;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.activity.MySearch;
import com.mivara.wanfantian.activity.SearchResultAct;
import com.mivara.wanfantian.activity.TagDetailActivityEx;
import com.mivara.wanfantian.activity.TagListAct;
import com.mivara.wanfantian.activity.TopicDetailAct;
import com.mivara.wanfantian.activity.WebViewActivity;
import com.mivara.wanfantian.adapter.BannerPagerAdapter;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.SearchHistoryDao;
import com.mivara.wanfantian.database.TagTable;
import com.mivara.wanfantian.bean.TagInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Home tab, tags and search (H1–H9) as MainActivity's home tab joins them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Resets TestHost before each test, so server data, stored parameters, tags and search history
	 * begin the same way.
	 */
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	/**
	 * The list holds a header row before the offers, so a count above 1 means at least one offer
	 * has loaded.
	 */
	private static MainActivity home() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertTrue(TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 8000));
		// Gives the right icon up to 3 s to appear. The result is not asserted, so a test that
		// needs the icon relies on its own click.
		TestHost.runUntil(() -> main.findViewById(R.id.ibtn_right1).getVisibility() == View.VISIBLE, 3000);
		return main;
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Shortens TestHost.visibleText, whose value also serves as the failure message in asserts.
	 */
	private static String text(Activity activity) {
		return TestHost.visibleText(activity);
	}

	/** H1: banners, hot tags and the offer list; paging to the end; the first page comes back from the cache. */
	@Test
	public void homeShowsBannersTagsAndOffers() throws Exception {
		MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// The banner pager must hold exactly three pages.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(text(main), text(main).contains("游乐 | 学艺 | 户外 | 全部"));
		assertEquals("海洋馆", ((TextView) main.findViewById(R.id.tv_search)).getText().toString());
		int count = list.getAdapter().getCount();
		// One header row plus nine offers on the first page.
		assertEquals(1 + 9, count);
		// Builds each offer row from position 1 onward, so any offer whose row fails to bind makes
		// the test throw.
		for (int i = 1; i < count; i++) {
			assertNotNull(list.getAdapter().getView(i, null, list));
		}
		// the first offer is a topic (type 1), below the header
		list.performItemClick(null, 1, 1);
		Intent intent = started();
		assertEquals(TopicDetailAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("topicid"));
		// the next page is empty: the list stays as it was
		ReflectionHelpers.callInstanceMethod(findFragment(main, HomeFragment.class), "onFooterRefresh",
				ReflectionHelpers.ClassParameter.from(com.mivara.wanfantian.widget.PullToRefreshView.class, null));
		// Waits 1.5 s so the page request can finish before the count is compared.
		TestHost.runUntil(() -> false, 1500);
		assertEquals(count, list.getAdapter().getCount());
		// a start without the server shows the cached first page
		String origin = System.getProperty("wft.server");
		// Points the property at a local port that no server answers, so the second start's
		// requests fail.
		System.setProperty("wft.server", "http://127.0.0.1:9");
		try {
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView cached = (ListView) again.findViewById(R.id.listView1);
			assertNotNull(cached.getAdapter());
			// The offline start must show as many rows as the online one.
			assertEquals(count, cached.getAdapter().getCount());
		} finally {
			System.setProperty("wft.server", origin);
		}
	}

	/**
	 * Returns the first fragment of the given type in the main screen's fragment manager. An
	 * AssertionError fails the test when none is found.
	 */
	private static <T> T findFragment(MainActivity main, Class<T> type) {
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** H2: each banner opens its screen (topic, coupon detail, web page with the encrypted p). */
	@Test
	public void bannerOpensItsScreen() throws Exception {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		BannerPagerAdapter banners = (BannerPagerAdapter) pager.getAdapter();
		// Expected target screen for each banner index: topic, coupon detail, web page.
		String[] expected = {TopicDetailAct.class.getName(), "com.mivara.wanfantian.activity.CouponDetailActivity", WebViewActivity.class.getName()};
		for (int i = 0; i < 3; i++) {
			((View) banners.instantiateItem(pager, i)).performClick();
			Intent intent = started();
			assertEquals(expected[i], intent.getComponent().getClassName());
			if (i == 0) {
				assertEquals("1", intent.getStringExtra("topicid"));
			} else if (i == 2) {
				// The web URL must end with the activity path, id=1 and a non-empty p value that
				// contains no '&'.
				assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").matches(".*/web/activity\\?id=1&p=[^&]+"));
			}
		}
	}

	/** H3: the right icon opens the promo page in WebViewActivity. */
	@Test
	public void promoIconOpensWebPage() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.ibtn_right1).performClick();
		Intent intent = started();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").matches(".*/web/activity\\?id=1&p=[^&]+"));
		// The promo page is started with this action string as well as the explicit
		// WebViewActivity component.
		assertEquals("com.mivara.wanfantian.activitydetail", intent.getAction());
	}

	/** H4: a hot tag opens its results, the fourth cell all tags. */
	@Test
	public void hotTagOpensTagResults() throws Exception {
		MainActivity main = home();
		ViewGroup tags = (ViewGroup) main.findViewById(R.id.ll_tag);
		// Child 1 is the second hot tag; the tag passed in the "TAGBEN" extra must carry that
		// tag's name.
		tags.getChildAt(1).performClick();
		Intent intent = started();
		assertEquals(TagDetailActivityEx.class.getName(), intent.getComponent().getClassName());
		assertEquals("学艺", ((com.mivara.wanfantian.bean.TagInfo) intent.getSerializableExtra("TAGBEN")).name);
		// Child 3, after the three hot tags, is the cell for all tags.
		tags.getChildAt(3).performClick();
		assertEquals(TagListAct.class.getName(), started().getComponent().getClassName());
	}

	/** H5: all tags; a tile fires the implicit action that DisCoverActivity answers (manifest), whose list loads. */
	@Test
	public void allTagsTileOpensDiscoverList() throws Exception {
		TagListAct tags = Robolectric.buildActivity(TagListAct.class).setup().get();
		GridView grid = (GridView) tags.findViewById(R.id.gridview);
		// Waits for three adapter items and three laid-out children, because getChildAt(2) below
		// needs the third cell's view to exist.
		assertTrue(TestHost.runUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3, 8000));
		// Loading the grid also stores its three tags in TagTable.
		assertEquals(3, TagTable.getTags(tags).size());
		grid.getChildAt(2).performClick();
		Intent intent = started();
		assertEquals("com.mivara.wanfantian.nearest", intent.getAction());
		// Resolves the implicit intent through the package manager, proving that the manifest
		// routes this action to DisCoverActivity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(DisCoverActivity.class.getName(), info.activityInfo.name);
		DisCoverActivity discover = Robolectric.buildActivity(DisCoverActivity.class, intent).setup().get();
		assertTrue(TestHost.runUntil(() -> text(discover).contains("极地海洋世界"), 8000));
	}

	/** DisCoverActivity: "all" opens the hot tab; the ticket switch lists coupons; "最适合我" asks a guest to log in. */
	@Test
	public void discoverTabsAndSortSwitch() throws Exception {
		// Started with the "all" action, the screen must open on pager index 2.
		DisCoverActivity discover = Robolectric.buildActivity(DisCoverActivity.class, new Intent("com.mivara.wanfantian.all")).setup().get();
		ViewPager pager = (ViewPager) discover.findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		((android.widget.RadioButton) discover.findViewById(R.id.tag_ticket)).setChecked(true);
		assertTrue(TestHost.runUntil(() -> text(discover).contains("海洋馆门票5折券"), 8000));
		// Page 1 needs a member, so a guest is sent to LoginActivity and the pager goes back to
		// index 2.
		pager.setCurrentItem(1);
		assertEquals("com.mivara.wanfantian.activity.LoginActivity", started().getComponent().getClassName());
		assertEquals(2, pager.getCurrentItem());
	}

	/** H6: tag results; the age range starts from the stored baby, then age, sort ("离我最近" from the stored position) and category change. */
	@Test
	public void tagResultsFilterAndSort() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Stores a uid and a position: the uid marks a member, and the position is what the
		// nearest sort measures from.
		ParamTable.putString(app, ParamKey.UID, "77");
		ParamTable.putString(app, ParamKey.latitude, "30.59");
		ParamTable.putString(app, ParamKey.lontitude, "114.27");
		com.mivara.wanfantian.bean.BabyInfo baby = new com.mivara.wanfantian.bean.BabyInfo();
		baby.babyId = "1";
		// Birth about 13 years back, counted as 366-day years. The L suffix keeps the product in
		// long, because 13*366*24*3600*1000, about 4.11e11, would overflow an int.
		baby.birth = System.currentTimeMillis() - 13L * 366 * 24 * 3600 * 1000;
		com.mivara.wanfantian.database.BabyInfoDao.saveBaby(app, baby);
		TagInfo tag = new TagInfo();
		tag.id = 1;
		tag.name = "游乐";
		org.robolectric.android.controller.ActivityController<TagDetailActivityEx> controller = Robolectric.buildActivity(TagDetailActivityEx.class, new Intent(app, TagDetailActivityEx.class).putExtra("TAGBEN", tag)).setup();
		TagDetailActivityEx detail = controller.get();
		// Page 0 of the pager lists places and page 1 lists goods.
		PlaceListFragment places = (PlaceListFragment) detail.pagerAdapter.getItem(0);
		GoodsListFragment goods = (GoodsListFragment) detail.pagerAdapter.getItem(1);
		// The age button label is derived from the stored baby's age and ends in a space, as the
		// button shows it.
		assertEquals("12岁及以上 ", ((TextView) detail.findViewById(R.id.rbAllAge)).getText().toString());
		// The first load must show the single place and single goods item that match the tag and
		// the baby's age.
		assertTrue(TestHost.runUntil(() -> places(places).equals(Arrays.asList("极地海洋世界"))
				&& ((android.widget.BaseAdapter) ReflectionHelpers.getField(goods, "goodsAdapter")).getCount() == 1, 8000));
		// Opens the age popup; option 6 widens the range so that two places match.
		detail.findViewById(R.id.rbAllAge).performClick();
		pick(6);
		assertTrue(TestHost.runUntil(() -> places(places).size() == 2, 8000));
		detail.findViewById(R.id.rbSortMode).performClick();
		// Option 2 of the sort popup is the nearest sort, ordering places by distance from the
		// stored position.
		pick(2);
		assertEquals("离我最近 ", ((TextView) detail.findViewById(R.id.rbSortMode)).getText().toString());
		assertTrue(TestHost.runUntil(() -> places(places).equals(Arrays.asList("中山公园儿童乐园", "极地海洋世界")), 8000));
		detail.findViewById(R.id.rbAllCategory).performClick();
		// Option 3 of the category popup switches the category, which changes the places listed.
		pick(3);
		assertEquals("户外 ", ((TextView) detail.findViewById(R.id.rbAllCategory)).getText().toString());
		assertTrue(TestHost.runUntil(() -> places(places).equals(Arrays.asList("中山公园儿童乐园", "木兰草原农场")), 8000));

		// rebuilt (after a rotation), the screen and its pages start again from the tag and baby's filters, and still follow a change
		TagDetailActivityEx again = controller.recreate().get();
		PlaceListFragment restored = (PlaceListFragment) again.pagerAdapter.getItem(0);
		assertTrue(TestHost.runUntil(() -> places(restored).equals(Arrays.asList("极地海洋世界")), 8000));
		again.findViewById(R.id.rbAllAge).performClick();
		pick(6);
		assertTrue(TestHost.runUntil(() -> places(restored).size() == 2, 8000));
	}

	/**
	 * Copies the place titles in adapter order, so a list comparison checks both which places are
	 * listed and their order.
	 */
	private static java.util.List<String> places(PlaceListFragment fragment) {
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (int i = 0; i < fragment.adapter.getCount(); i++) {
			titles.add(((com.mivara.wanfantian.bean.LocationBean) fragment.adapter.getItem(i)).title);
		}
		return titles;
	}

	/**
	 * Works on the latest popup. It waits up to 2 s until the row at the given position is laid
	 * out, clicks it, then waits 200 ms for the list to reload.
	 */
	private static void pick(int position) throws InterruptedException {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.lv_filter);
		TestHost.runUntil(() -> options.getChildCount() > position, 2000);
		// getChildAt(position) equals the adapter position only while the popup list is scrolled
		// to the top.
		options.performItemClick(options.getChildAt(position), position, position);
		TestHost.runUntil(() -> false, 200);
	}

	/** H7: search with the default keyword prefilled, hot words and history; submitting opens the results. */
	@Test
	public void searchShowsHotWordsAndHistory() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.tv_search).performClick();
		// Takes the search screen that the click started, as TestHost.startNext builds it.
		MySearch search = (MySearch) TestHost.startNext();
		// The keyword shown on the home search bar is carried over into the search field.
		assertEquals("海洋馆", ((EditText) search.findViewById(R.id.edt_mysearch)).getText().toString());
		assertTrue(TestHost.runUntil(() -> text(search).contains("亲子游泳"), 8000));
		((EditText) search.findViewById(R.id.edt_mysearch)).setText("乐园");
		search.findViewById(R.id.text_btn_search).performClick();
		Intent intent = started();
		assertEquals(SearchResultAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("乐园", intent.getStringExtra("searchkey"));
		// Submitting stores the typed word, and the history holds only that word.
		assertEquals(Arrays.asList("乐园"), SearchHistoryDao.getSearchHistory(search, 5));
		// a hot word searches as it is, without joining the history
		ViewGroup hot = (ViewGroup) search.findViewById(R.id.hotsearch);
		// Looks for the hot word by text among the hot word cells, because its position is not
		// fixed.
		for (int i = 0; i < hot.getChildCount(); i++) {
			TextView word = (TextView) hot.getChildAt(i).findViewById(R.id.search_data);
			if ("亲子游泳".contentEquals(word.getText())) {
				word.performClick();
			}
		}
		assertEquals("亲子游泳", started().getStringExtra("searchkey"));
		// The history must be unchanged after a hot word search.
		assertEquals(Arrays.asList("乐园"), SearchHistoryDao.getSearchHistory(search, 5));
	}

	/** H8: the three result tabs list coupons, places and topics for the keyword. */
	@Test
	public void searchResultsInThreeTabs() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultAct.class).putExtra("searchkey", "海洋");
		// Opens the results directly with the keyword extra that the search screen passes.
		SearchResultAct result = Robolectric.buildActivity(SearchResultAct.class, intent).setup().get();
		assertTrue(TestHost.runUntil(() -> text(result).contains("海洋世界亲子票"), 8000));
		ViewPager pager = (ViewPager) result.findViewById(R.id.viewpager);
		// Each page loads its own results when it is shown, so each switch waits for its text.
		pager.setCurrentItem(1);
		assertTrue(TestHost.runUntil(() -> text(result).contains("极地海洋世界"), 8000));
		pager.setCurrentItem(2);
		assertTrue(TestHost.runUntil(() -> text(result).contains("暑期玩水好去处"), 8000));
		// Index 2 of the adapter is the topic results fragment.
		SearchFragment topics = (SearchFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		ListView list = (ListView) topics.getView().findViewById(R.id.listView1);
		// Row 0 is the first topic found, which must open topic 1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = started();
		assertEquals(TopicDetailAct.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("topicid"));
	}

	/** H9: clearing the search history empties it on screen and in the database. */
	@Test
	public void clearSearchHistory() throws Exception {
		// Stores one word with a limit of 5 before the screen is built, so the screen shows it on
		// creation.
		SearchHistoryDao.addSearchHistory(RuntimeEnvironment.getApplication(), "动物园", 5);
		MySearch search = Robolectric.buildActivity(MySearch.class).setup().get();
		ViewGroup history = (ViewGroup) search.findViewById(R.id.history_fl);
		// The history layout holds the stored word and a second child. Clicking that second child
		// must empty both the layout and the table.
		assertEquals(2, history.getChildCount());
		history.getChildAt(1).performClick();
		assertEquals(0, history.getChildCount());
		assertEquals(0, SearchHistoryDao.getSearchHistory(search, 5).size());
	}
}
