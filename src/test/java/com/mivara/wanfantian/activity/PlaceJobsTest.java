/*
 * Drives the place and organizer screens end to end under Robolectric against the test server.
 * Each test starts a bare host Activity, has ActivityNavigator launch the target screen, and
 * builds that started screen with TestHost.startNext. It then polls with TestHost.runUntil until
 * the server-backed text or list state appears. The favourites tests open the favourites list
 * first and keep its ListView, so a change made on a later screen has to reach that list while it
 * is still open. The map test supplies its own position through system properties and clears them
 * in a finally block.
 */
package com.mivara.wanfantian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.TestHost;
import com.mivara.wanfantian.bean.CollectBean;
import com.mivara.wanfantian.untils.ActivityNavigator;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Places, organizers, map and route (L1–L6 of spec/jobs.md). */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from TestHost's reset state rather than from
		// an earlier test's login or screens.
		TestHost.reset();
	}

	/**
	 * Any kind other than "place" opens the organizer detail, not only "organizer". The Activity
	 * returned is the screen the navigator started, not the throwaway host.
	 */
	private static Activity open(String kind, String id) {
		// The set-up bare Activity serves only as the Context the navigator starts from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		if ("place".equals(kind)) {
			ActivityNavigator.startPlaceDetail(from, id);
		} else {
			ActivityNavigator.startOrganizerDetail(from, id);
		}
		return TestHost.startNext();
	}

	/** My favourites (P10), opened as the Me tab opens it, once it has shown its empty first page. */
	private static ListView favourites() throws InterruptedException {
		// Started the way the Me tab starts it, through ActivityNavigator, so the list receives
		// later changes the same way the real screen does.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityNavigator.startCollectionList(from);
		Activity favourites = TestHost.startNext();
		// Visibility of the no-data container marks that the empty first page has loaded. If it
		// never shows within 10000 ms, the test fails here instead of later on a stale count.
		assertTrue(TestHost.runUntil(() -> favourites.findViewById(R.id.container_no_data).getVisibility() == View.VISIBLE, 10000));
		return (ListView) favourites.findViewById(R.id.listView1);
	}

	/** The text of the app's last toast (ToastUtil shows it in its own view). */
	static String toastText() {
		// The text is read from the toast_content TextView inside the custom toast view, not from
		// a plain toast message.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/** L1: the place screen shows the place the server holds. */
	@Test
	public void placeDetailShowsThePlace() throws Exception {
		Activity place = open("place", "1");
		// The assert message is the screen's visible text, so a timeout reports what was actually
		// shown. The phone number appearing marks that the place data has arrived.
		assertTrue(TestHost.visibleText(place), TestHost.runUntil(() -> TestHost.visibleText(place).contains("027-80000001"), 10000));
		String text = TestHost.visibleText(place);
		assertTrue(text, text.contains("极地海洋世界") && text.contains("武汉市东湖路1号"));
	}

	/** L2: favouriting a place puts it into my favourites (P10) by broadcast; unfavouriting takes it out. */
	@Test
	public void favouritePlaceUpdatesMyFavourites() throws Exception {
		TestHost.login("13815000001", "pw1501");
		ListView list = favourites();
		Activity place = open("place", "2");
		// Waiting for the loaded place before clicking makes the favourite button act on real
		// data.
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(place).contains("027-80000002"), 10000));

		// The first click favourites the place: the open list goes from 0 to 1 row, and that row
		// carries the place's title.
		place.findViewById(R.id.ibtn_right_1).performClick();
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 1, 10000));
		assertEquals("小画家美术馆", ((CollectBean) list.getAdapter().getItem(0)).title);
		// A second click on the same button toggles the favourite back, and the list count returns
		// to 0.
		place.findViewById(R.id.ibtn_right_1).performClick();
		assertTrue(TestHost.runUntil(() -> list.getAdapter().getCount() == 0, 10000));
	}

	/** L3: the organizer screen shows the organizer, favourites it (my favourites follow) and opens its image-text detail. */
	@Test
	public void organizerDetailShowsAndFavourites() throws Exception {
		TestHost.login("13815000002", "pw1502");
		ListView favourites = favourites();
		OrganizerDetailActivity organizer = (OrganizerDetailActivity) open("organizer", "2");
		assertTrue(TestHost.visibleText(organizer), TestHost.runUntil(() -> TestHost.visibleText(organizer).contains("027-81000002"), 10000));
		String text = TestHost.visibleText(organizer);
		assertTrue(text, text.contains("小画家艺术教育") && text.contains("少儿美术课程"));

		// The favourite button here has a different id from the place screen's button, but it has
		// the same effect on the open favourites list.
		organizer.findViewById(R.id.ibtn_collcet).performClick();
		assertTrue(TestHost.runUntil(() -> favourites.getAdapter().getCount() == 1, 10000));
		assertEquals("小画家艺术教育", ((CollectBean) favourites.getAdapter().getItem(0)).title);
		assertEquals("收藏成功", toastText());
		organizer.findViewById(R.id.tv_to_detail).performClick();
		// Only the started intent is inspected; WebViewActivity itself is never built. Its "html"
		// extra must end with the organizer path carrying the same id, "2".
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("html").endsWith("/web/organizer?id=2"));
	}

	/** L4: the phone rows of a place and an organizer ask, then dial. */
	@Test
	public void phoneRowsDial() throws Exception {
		// Each row holds {kind, id, expected phone}. The phone text that marks loading is also
		// what the dial intent must carry, as "tel:" followed by row[2].
		for (String[] row : new String[][] {{"place", "3", "027-80000003"}, {"organizer", "1", "027-81000001"}}) {
			Activity screen = open(row[0], row[1]);
			assertTrue(TestHost.runUntil(() -> TestHost.visibleText(screen).contains(row[2]), 10000));
			screen.findViewById(R.id.rl_phone).performClick();
			// The phone row first shows a confirmation dialog, and the ACTION_CALL intent is
			// expected only after its positive button is pressed.
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + row[2], call.getDataString());
		}
	}

	/** L5: the place's address opens the map with its marker and the own position; the location button centres on it. */
	@Test
	public void addressShowsPlaceAndOwnPositionOnMap() throws Exception {
		// The own position comes from these properties: the assertions below expect the own
		// latitude to equal 30.5.
		System.setProperty("wft.location.lat", "30.5");
		System.setProperty("wft.location.lng", "114.3");
		try {
			Activity place = open("place", "4");
			assertTrue(TestHost.runUntil(() -> TestHost.visibleText(place).contains("武汉市黄陂区4号"), 10000));
			place.findViewById(R.id.tv_address).performClick();
			MapActivity map = (MapActivity) TestHost.startNext();
			BaiduMap baiduMap = map.baiduMap;
			// The map's overlay list is read by reflection. Polling until it is non-empty covers a
			// marker that is added after the screen starts.
			List<OverlayOptions> overlays = ReflectionHelpers.getField(baiduMap, "overlays");
			assertTrue(TestHost.runUntil(() -> !overlays.isEmpty(), 5000));
			LatLng marker = ReflectionHelpers.getField(overlays.get(0), "position");
			// The marker must sit at the place's own coordinates, 31.06 and 114.39, within a 1e-9
			// tolerance. The title must be the place's name.
			assertEquals(31.06, marker.latitude, 1e-9);
			assertEquals(114.39, marker.longitude, 1e-9);
			assertEquals("木兰草原农场", ((TextView) map.findViewById(R.id.action_bar_title)).getText().toString());
			MyLocationData own = ReflectionHelpers.getField(baiduMap, "myLocationData");
			assertEquals(30.5, own.latitude, 1e-9);

			// The latitude changes to 30.6 before the location button is clicked, so a recentre
			// can be told apart from the first fix at 30.5. The poll compares the target latitude
			// exactly with ==.
			System.setProperty("wft.location.lat", "30.6");
			map.findViewById(R.id.iv_icon).performClick();
			assertTrue(TestHost.runUntil(() -> {
				MapStatus status = ReflectionHelpers.getField(baiduMap, "status");
				return status.target != null && status.target.latitude == 30.6;
			}, 5000));
		} finally {
			// Both properties are cleared even when an assert fails, so later tests see no
			// injected position.
			System.clearProperty("wft.location.lat");
			System.clearProperty("wft.location.lng");
		}
	}

	/** L6: the map's navigation button plans a route by car, then by bus and on foot. */
	@Test
	public void routeByCarBusAndWalk() throws Exception {
		Activity place = open("place", "1");
		assertTrue(TestHost.runUntil(() -> TestHost.visibleText(place).contains("武汉市东湖路1号"), 10000));
		place.findViewById(R.id.tv_address).performClick();
		Activity map = TestHost.startNext();
		// The navigation button on the map starts the route screen, which is built next.
		map.findViewById(R.id.btn_nvia).performClick();
		NviDetialActivity route = (NviDetialActivity) TestHost.startNext();
		ListView steps = (ListView) route.findViewById(R.id.route_line_list);
		// The route list holds three rows, and row 1 is the step whose prefix names the travel
		// mode.
		assertTrue(TestHost.runUntil(() -> steps.getAdapter().getCount() == 3, 5000));
		assertTrue(String.valueOf(steps.getAdapter().getItem(1)).startsWith("驾车"));
		((RadioButton) route.findViewById(R.id.rbBus)).performClick();
		// The radio buttons re-plan into the same ListView, so the same steps reference is polled
		// until row 1 switches to the bus prefix and then to the walking prefix.
		assertTrue(TestHost.runUntil(() -> String.valueOf(steps.getAdapter().getItem(1)).startsWith("乘公交"), 5000));
		((RadioButton) route.findViewById(R.id.rbWalk)).performClick();
		assertTrue(TestHost.runUntil(() -> String.valueOf(steps.getAdapter().getItem(1)).startsWith("步行"), 5000));
	}
}
