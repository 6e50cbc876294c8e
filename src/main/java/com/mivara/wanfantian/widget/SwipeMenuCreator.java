/*
 * Fills the swipe menu of a row; the menu tells the row's view type.
 */
package com.mivara.wanfantian.widget;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu menu);
}
