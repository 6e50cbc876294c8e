/*
 * Row of tabs, one per page of a ViewPager, titled from the adapter's page titles. Tapping a tab
 * shows its page; while the pager scrolls, a line under the tabs follows it and the strip scrolls
 * so the current tab stays in view. The selected tab's title is highlighted. Page changes are
 * handed on to the listener set with setOnPageChangeListener.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.untils.ScreenUtils;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.rgb(0xFF, 0x8A, 0x00);
    private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

    /**
     * The scroll view's one child; it holds one TextView per page, and child index equals page
     * index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    /**
     * pager and currentPosition are package-private so other classes in this package can reach
     * them.
     */
    ViewPager pager;
    int currentPosition = 0;
    /**
     * How far, from 0 to 1, the pager has moved from currentPosition toward the next page, as last
     * reported by onPageScrolled.
     */
    private float currentPositionOffset = 0f;
    /**
     * setViewPager installs its own listener on the pager, so callers who need page events
     * register here, and each event is passed on to them.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs would be narrower, so the
        // weighted tabs share the full width.
        setFillViewport(true);
        // Without this the strip skips onDraw and the indicator line is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = ScreenUtils.dp2px(getContext(), 2);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new PageListener());
        tabsContainer.removeAllViews();
        // The pager must already have its adapter, because both the tab count and the titles come
        // from it.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setFocusable(true);
            tab.setOnClickListener(new PagerSlidingTabStripTabClickListener(this, i));
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        updateTabColors();
        // A new layout listener is added on every call to setViewPager.
        getViewTreeObserver().addOnGlobalLayoutListener(new PagerSlidingTabStripLayoutListener(this));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) return;
        // Scrolls to the tab's left edge plus the offset, then steps back one tab width; with
        // 200px tabs, position 2 and offset 0 give 400 - 200 = 200, so tab 1 stays visible.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // On the first tab at rest no step back is taken, leaving the scroll at 0.
        if (position > 0 || offset > 0) {
            // keep one tab's worth of the previous tabs visible
            newScrollX -= tabsContainer.getChildAt(position).getWidth();
        }
        scrollTo(newScrollX, 0);
    }

    private void updateTabColors() {
        // Colours follow the pager's settled current item, not currentPosition, which changes
        // during a swipe.
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Mid-swipe the line blends this tab's edges with the next tab's; with tabs at 0–200 and
        // 200–400 and an offset of 0.25, the line runs from 50 to 250.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        // The line is drawn along the bottom edge, indicatorHeight tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Skips scrolling when the pager reports a page that has no tab.
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws so onDraw moves the indicator to the new offset.
            invalidate();
            if (delegatePageListener != null) delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the swipe settles, the strip snaps to the current page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) scrollToChild(pager.getCurrentItem(), 0);
            if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors();
            if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
        }
    }
}
