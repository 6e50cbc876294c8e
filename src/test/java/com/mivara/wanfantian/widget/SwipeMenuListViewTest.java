/*
 * Builds a SwipeMenuListView with four rows and a menu creator that adds one delete item 90 wide.
 * It then swipes the third row left and taps its button. The swipe scrolls only the touched row,
 * and only by the menu's width. A tap on a menu item reports the row position, the menu and the
 * item index to the click listener, and the row then scrolls back to 0. A second test checks that
 * the creator gets a menu carrying the row's view type and the list's context.
 */
package com.mivara.wanfantian.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Swipe to delete (sessions list): a row swiped left shows its menu, and a menu tap names the row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeMenuListViewTest {

	/**
	 * These stay at -1 and null until the click listener runs, so a missing call fails the asserts
	 * instead of matching by chance.
	 */
	private int clickedPosition = -1;
	private int clickedIndex = -1;
	private SwipeMenu clickedMenu;

	@Test
	public void swipeRevealsTheMenuAndItsClickNamesTheRow() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView listView = new SwipeMenuListView(activity);
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(activity);
				item.setBackground(new ColorDrawable(0xFFF93F25));
				// This is the width the swipe uncovers: the row ends scrolled by exactly 90.
				item.setWidth(90);
				item.setIcon(android.R.drawable.ic_delete);
				menu.addMenuItem(item);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clickedPosition = position;
				clickedMenu = menu;
				clickedIndex = index;
				return true;
			}
		});
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"甲", "乙", "丙", "丁"}));
		activity.setContentView(listView);
		shadowOf(Looper.getMainLooper()).idle();

		// Child 2 is the third row, 丙. All four short rows are on screen, so the child index
		// equals adapter position 2.
		ViewGroup row = (ViewGroup) listView.getChildAt(2);
		// Touching at the row's vertical middle keeps every event inside this row.
		int y = (row.getTop() + row.getBottom()) / 2;
		assertEquals(0, row.getScrollX());
		long down = SystemClock.uptimeMillis();
		// The finger moves from x 250 to 120, a 130 px swipe left, and lifts where the last move
		// ended. The row still settles at the menu's 90, not at 130.
		int[] xs = {250, 230, 180, 120, 120};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, xs[i], y, 0);
			listView.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// the row has slid left by the menu's width, uncovering the delete button
		assertEquals(90, row.getScrollX());
		// The row above is untouched, so only the swiped row opens.
		assertEquals(0, listView.getChildAt(1).getScrollX());

		// Child 1 of the row is its menu view, and child 0 of that view is the only item, the
		// delete button.
		View deleteButton = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		deleteButton.performClick();
		assertEquals(2, clickedPosition);
		assertEquals(0, clickedIndex);
		assertEquals(1, clickedMenu.getItems().size());
		// After the click the row is closed again.
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void theMenuIsMadeForTheRowsViewType() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView listView = new SwipeMenuListView(activity);
		// A one-slot array lets the anonymous creator hand its menu back to the test.
		final SwipeMenu[] made = new SwipeMenu[1];
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu menu) {
				made[0] = menu;
			}
		});
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"甲"}));
		activity.setContentView(listView);
		shadowOf(Looper.getMainLooper()).idle();
		// ArrayAdapter reports a single view type, 0, and the menu carries it.
		assertEquals(0, made[0].getViewType());
		// The menu is made with the activity that built the list.
		assertSame(activity, made[0].getContext());
	}
}
