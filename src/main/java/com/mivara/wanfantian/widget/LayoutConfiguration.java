/*
 * Settings a FlowLayout hands to its rows: the direction lines run in (0 horizontal, 1 vertical).
 */
package com.mivara.wanfantian.widget;

class LayoutConfiguration {
    private final int orientation;

    LayoutConfiguration(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }
}
