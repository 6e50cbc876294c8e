/*
 * Accumulates the children of one line in a flow layout. addViewAt inserts a child and advances
 * the row end by the child's length plus its spacing, taken from FlowLayout.LayoutParams, and
 * canFit tests a measured child against maxLength. rowHeight tracks the thickest child including
 * spacing, and rowTopMargin the thickest without. setRowHeight and setRowStart move these values
 * while keeping their differences. mainSpacing and secondarySpacing are running totals grown
 * through their add methods.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class FlowLayoutRow {
    private int rowHeight;
    private int rowTopMargin;
    private final int maxLength;
    private int rowStart;
    private int rowEnd;
    private final List views;
    private int secondarySpacing;
    private int mainSpacing;
    private final LayoutConfiguration layoutConfig;

    public FlowLayoutRow(int maxLength, LayoutConfiguration layoutConfig) {
        this.views = new ArrayList();
        this.mainSpacing = 0;
        this.secondarySpacing = 0;
        this.maxLength = maxLength;
        this.layoutConfig = layoutConfig;
    }

    public void addView(View child) {
        this.addViewAt(this.views.size(), child);
    }

    public void addViewAt(int index, View child) {
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) child.getLayoutParams();
        // The list position follows index, but the extents always grow from the current rowEnd,
        // whatever the insertion point.
        this.views.add(index, child);
        // rowStart becomes the end of this child's content and rowEnd adds its spacing; for
        // example, an empty row plus length 100 and spacing 10 gives 100 and 110, and a second
        // child of length 50 gives 160 and 170.
        this.rowStart = this.rowEnd + lp.getLength();
        this.rowEnd = this.rowStart + lp.getSpacingLength();
        // Thickness plus spacing counts toward the row height, while rowTopMargin keeps the bare
        // thickness.
        this.rowHeight = Math.max(this.rowHeight, lp.getThickness() + lp.getSpacingThickness());
        this.rowTopMargin = Math.max(this.rowTopMargin, lp.getThickness());
    }

    public boolean canFit(View child) {
        // Orientation 0 compares measured width and any other value measured height.
        int mainLength = this.layoutConfig.getOrientation() == 0 ? child.getMeasuredWidth() : child.getMeasuredHeight();
        // Compared against rowEnd, which includes the previous child's trailing spacing; for
        // example, maxLength 200, rowEnd 170 and a child of 30 gives exactly 200, so it fits.
        return mainLength + this.rowEnd <= this.maxLength;
    }

    public int getMainSpacing() {
        return this.mainSpacing;
    }

    public int getRowHeight() {
        return this.rowHeight;
    }

    public int getRowStart() {
        return this.rowStart;
    }

    public int getSecondarySpacing() {
        return this.secondarySpacing;
    }

    public List getViews() {
        return this.views;
    }

    public void setRowHeight(int paramInt) {
        // Keeps rowHeight minus rowTopMargin constant; for example, height 40 and margin 30
        // (difference 10) set to 60 give margin 50.
        int i = this.rowHeight - this.rowTopMargin;
        this.rowHeight = paramInt;
        this.rowTopMargin = (paramInt - i);
    }

    public void setRowStart(int paramInt) {
        // Shifts rowEnd by the same amount to keep the trailing gap; for example, start 160 and
        // end 170 set to 0 give end 10.
        int i = this.rowEnd - this.rowStart;
        this.rowStart = paramInt;
        this.rowEnd = (paramInt + i);
    }

    public void addMainSpacing(int paramInt) {
        this.mainSpacing = (paramInt + this.mainSpacing);
    }

    public void addSecondarySpacing(int paramInt) {
        this.secondarySpacing = (paramInt + this.secondarySpacing);
    }
}
