/*
 * Holds a swipe menu's items in insertion order, together with the Context they belong to and a
 * spacing value. getItems returns the live list rather than a copy, so callers see items added
 * later and changes they make to it reach the menu.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private Context context;
    private List items;
    /**
     * Stays 0 until setSpacing is called; nothing here checks its range.
     */
    private int spacing;
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    public Context getContext() {
        return context;
    }

    public void addItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void addMenuItem(SwipeMenuItem item) {
        addItem(item);
    }

    /** The adapter's view type of the row this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List getItems() {
        return items;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
