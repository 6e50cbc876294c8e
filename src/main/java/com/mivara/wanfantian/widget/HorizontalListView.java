/*
 * List that scrolls sideways. Rows come from a ListAdapter and are recycled as they leave the
 * left or right edge; a drag moves the list (nextX), a fling continues it through a Scroller,
 * and a tap reports the row under the finger (HorizontalListViewGestureListener).
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * All scrolling happens in onLayout. Gestures set nextX, either directly or through the Scroller,
 * and request a layout. onLayout then drops children that moved off screen, adds adapter rows at
 * the free edges and shifts everything by the change from currentX. leftViewIndex and
 * rightViewIndex are the adapter positions just outside the first and last child on screen.
 * displayOffset is the left edge of the first child. Removed children wait in removedViews to be
 * handed back to the adapter as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    ListAdapter adapter;
    /**
     * −1 means no adapter row lies before the first child, so the left fill adds nothing.
     */
    int leftViewIndex = -1;
    private int rightViewIndex = 0;
    private int currentX;
    int nextX;
    /**
     * Largest scroll position. It stays unbounded until fillList adds the last adapter row and
     * fixes it.
     */
    private int maxX = Integer.MAX_VALUE;
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gesture;
    private final Queue<View> removedViews = new LinkedList<View>();
    OnItemSelectedListener onItemSelectedListener;
    OnItemClickListener onItemClickListener;
    boolean dataChanged = false;
    /**
     * Registered with each adapter given to setAdapter; onLayout acts on dataChanged.
     */
    private final DataSetObserver dataObserver = new HorizontalListViewDataObserver(this);

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Resets positions and the scroll limit and creates a fresh Scroller and GestureDetector;
     * reset and the dataChanged branch of onLayout call it again.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gesture = new GestureDetector(getContext(), new HorizontalListViewGestureListener(this));
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter's observer is removed first, so that adapter's changes no longer reach
        // this view.
        if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
        adapter = newAdapter;
        adapter.registerDataSetObserver(dataObserver);
        reset();
    }

    synchronized void reset() {
        initView();
        // The in-layout removal does not request a layout per child; the one requestLayout below
        // covers it.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        // Rows without params get wrap-content width and full height.
        if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addViewInLayout(child, viewPos, params, true);
        // Each row is measured at most as large as this view.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) return;
        // After a data change all children are dropped and filled again from adapter position 0,
        // with nextX set back to the old position so the list keeps its place. maxX is unbounded
        // again until the last row is reached.
        if (dataChanged) {
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }
        // A fling in progress supplies the next position.
        if (scroller.computeScrollOffset()) nextX = scroller.getCurrX();
        // nextX is clamped to 0..maxX, and hitting either bound stops the fling.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is how far the content moves in this pass. For example, currentX 100 and nextX 130
        // give dx −30, and every child shifts 30 px left.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        // Once the Scroller has finished, or been stopped by a clamp or a touch-down, nothing
        // further is posted.
        if (!scroller.isFinished()) post(new HorizontalListViewLayoutRunnable(this));
    }

    private void fillList(int dx) {
        // Right fill: edge is the right side of the last child before the shift. Rows are appended
        // while edge + dx is still inside the width and the adapter has rows left.
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            edge += child.getMeasuredWidth();
            // When the last adapter row is added, maxX becomes the scroll position at which its
            // right edge meets the view's right side. currentX 0, edge 900 and width 600 give 300;
            // content narrower than the view gives 0.
            if (rightViewIndex == adapter.getCount() - 1) maxX = currentX + edge - getWidth();
            if (maxX < 0) maxX = 0;
            rightViewIndex++;
        }
        edge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        // Left fill steps back from leftViewIndex, prepending rows and moving displayOffset left
        // by each width so the children already shown keep their places.
        while (edge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            edge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // Children whose right edge would be at or left of 0 after the shift are recycled.
        // displayOffset moves right by their width, so the first remaining child starts where it
        // did.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // Children that would start at or past the right side are recycled, and rightViewIndex
        // steps back so fillList can fetch them again.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // Children are laid end to end from displayOffset moved by dx, each at its measured
            // width and height from the top.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The gesture detector sees every event even when a child handled it, so drags and flings
        // also work over clickable rows.
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (this) {
            // The fling starts from the target position with the velocity negated, because a
            // leftward swipe has negative velocity but must move toward larger x. It is bounded to
            // 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        // onLayout reads the Scroller, so a layout pass is requested to start the fling.
        requestLayout();
        return true;
    }

    boolean onDown(MotionEvent e) {
        // A touch-down stops any running fling, so the finger holds the list where it is.
        scroller.forceFinished(true);
        return true;
    }
}
