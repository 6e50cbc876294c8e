/*
 * Replacement for the swipe list library's BaseSwipeListViewListener (com.fortysevendeg.swipelistview),
 * written for this build: the callbacks SwipeListView makes, doing nothing until overridden.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** The front view of the row at position was clicked. */
	public void onClickFrontView(int position) {
	}

	/** The rows at these positions (highest first) were removed from the list. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
