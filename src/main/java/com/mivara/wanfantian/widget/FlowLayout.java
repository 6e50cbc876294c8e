/*
 * Lays its children out left to right and starts a new line when the next child does not fit
 * the width, or when its LayoutParams ask for one (newLine). Margins are the gaps around each
 * child; rows are as tall as their tallest child and follow each other top to bottom.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * onMeasure sorts the visible children into FlowLayoutRow objects kept in rows. onLayout places
 * children from that list alone, so it relies on a measure pass with the same children having run
 * first. Every child needs this class's LayoutParams, which the generate methods supply; they also
 * hold each child's measured size, stored by measure() during onMeasure.
 */
public class FlowLayout extends ViewGroup {

    /**
     * One configuration shared by every FlowLayoutRow that onMeasure builds.
     */
    private final LayoutConfiguration config = new LayoutConfiguration(0);
    private final List<FlowLayoutRow> rows = new ArrayList<FlowLayoutRow>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the line length is unbounded, so children wrap only on newLine;
        // otherwise it is the width inside the padding.
        int maxLength = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        // Rows are rebuilt on every measure pass, since children and their sizes may have changed.
        rows.clear();
        FlowLayoutRow row = null;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children belong to no row, so onLayout, which walks only rows, never places
            // them.
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Stores the size just measured, so getLength and getThickness report it.
            lp.measure(child);
            // A new row starts for the first child, for a child asking for newLine, or when the
            // current row already holds views and canFit says no. Because of the emptiness test, a
            // child wider than the line still lands in a row of its own.
            if (row == null || lp.newLine || (!row.getViews().isEmpty() && !row.canFit(child))) {
                row = new FlowLayoutRow(maxLength, config);
                rows.add(row);
            }
            row.addView(child);
            // Content width is the largest getRowStart among rows; padding is added below.
            width = Math.max(width, row.getRowStart());
        }
        int height = 0;
        for (FlowLayoutRow r : rows) {
            height += r.getRowHeight();
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize applies the parent's limit: AT_MOST 300 with 400 of content reports 300, and
        // EXACTLY reports the given size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (FlowLayoutRow row : rows) {
            int x = getPaddingLeft();
            for (Object o : row.getViews()) {
                View child = (View) o;
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // x advances by left margin, width and right margin, so neighbours' margins add
                // up. Two 50 px children with 4 px side margins get left edges 4 and 62 past the
                // padding.
                x = left + child.getMeasuredWidth() + lp.rightMargin;
            }
            // Rows stack by getRowHeight with no extra gap; a child's top margin shifts it down
            // inside its row.
            y += row.getRowHeight();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source params carry them; otherwise only width and height are
        // taken.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /** Start this child on a new line. */
        public boolean newLine = false;
        private int length;
        private int thickness;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        void measure(View child) {
            length = child.getMeasuredWidth();
            thickness = child.getMeasuredHeight();
        }

        public int getLength() {
            return length;
        }

        public int getThickness() {
            return thickness;
        }

        public int getSpacingLength() {
            return leftMargin + rightMargin;
        }

        public int getSpacingThickness() {
            return topMargin + bottomMargin;
        }
    }
}
