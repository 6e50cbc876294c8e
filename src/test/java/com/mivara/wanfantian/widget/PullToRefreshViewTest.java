/*
 * Drives a PullToRefreshView that wraps a three-row ListView with made-up vertical drags, and
 * counts how often each refresh listener fires. setUp builds the view the way inflation would,
 * adds counting listeners and lets layout run. drag turns a list of y positions into one gesture.
 * The tests fix which drags count: a 220 px pull down reaches the header, a 220 px pull up reaches
 * the footer and a 25 px pull does nothing. While a header refresh is open, further pulls are
 * ignored until onHeaderRefreshComplete.
 */
package com.mivara.wanfantian.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pull to refresh (45 list screens): a pull down past the header reloads, a pull up at the end loads more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshViewTest {

	private PullToRefreshView refreshView;
	private int headerCalls;
	private int footerCalls;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		refreshView = new PullToRefreshView(activity, null);
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"一", "二", "三"}));
		refreshView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// as when the layout inflater has added the wrapped list
		refreshView.onFinishInflate();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				headerCalls++;
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				footerCalls++;
			}
		});
		// Attaching the view and idling the main looper runs measure and layout, so the view has
		// sizes before any drag.
		activity.setContentView(refreshView);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(int... ys) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first point is ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE. For
			// example, drag(100, 140, 220, 320, 320) gives a down at 100, moves to 140, 220 and
			// 320, and an up at 320.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event shares the down time and comes 20 ms after the one before. x stays at
			// 100, so only y changes.
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, 100, ys[i], 0);
			refreshView.dispatchTouchEvent(event);
			// Each event taken from the pool is handed back once it has been dispatched.
			event.recycle();
		}
		// Work the view posts on release runs before the test reads the counts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownCallsTheHeaderListener() {
		drag(100, 140, 220, 320, 320);
		assertEquals(1, headerCalls);
		assertEquals(0, footerCalls);
	}

	@Test
	public void pullUpCallsTheFooterListener() {
		drag(320, 280, 200, 100, 100);
		assertEquals(0, headerCalls);
		assertEquals(1, footerCalls);
	}

	@Test
	public void aShortPullOrADisabledFooterDoesNothing() {
		// Only 25 px down from 100 to 125, too short to reach the header.
		drag(100, 115, 125, 125);
		// With the footer off, the same 220 px pull up that fires the footer in
		// pullUpCallsTheFooterListener must do nothing.
		refreshView.setFootEndber(false);
		drag(320, 280, 200, 100, 100);
		assertEquals(0, headerCalls);
		assertEquals(0, footerCalls);
	}

	@Test
	public void aNewPullWaitsUntilTheRefreshIsComplete() {
		drag(100, 140, 220, 320, 320);
		// A second identical pull while the first refresh is still open leaves the count at 1.
		drag(100, 140, 220, 320, 320);
		assertEquals(1, headerCalls);
		refreshView.onHeaderRefreshComplete();
		drag(100, 140, 220, 320, 320);
		assertEquals(2, headerCalls);
	}
}
