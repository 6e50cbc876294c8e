/*
 * One button of a row's swipe menu: its background, icon and width in pixels.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Holds the settings for one swipe-menu button, all set after construction: a background drawable,
 * an icon resource id and a width in pixels. MenuRow.bind reads them to build one ImageView per
 * item.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int icon;
    /**
     * The row's menu width is the sum of these widths, so items left at 0 leave nothing to swipe.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
