/*
 * ListView whose rows slide left under the finger to reveal a menu of buttons on their right
 * (made per row by the SwipeMenuCreator, for the row's view type). A row let go more than half
 * open snaps open, otherwise shut; touching another row shuts the open one. Tapping a menu
 * button reports the row's adapter position, its menu and the button's index to the
 * OnMenuItemClickListener and shuts the row.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * setAdapter wraps the caller's adapter in MenuAdapter, whose getView puts each row view inside a
 * MenuRow and rebuilds that row's buttons from the menu creator on every bind. Touch handling is
 * split in two: onInterceptTouchEvent takes the gesture away from the row's children once
 * startsSwipe sees a sideways drag, and onTouchEvent scrolls the row and snaps it on release.
 * downX, downY, downScrollX, swiping and touchRow describe the current gesture and are reset by
 * trackDown on each ACTION_DOWN, while openRow carries the one open row from gesture to gesture. A
 * button click goes from MenuRow.onClick to onMenuButtonClick.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Distance in pixels a finger must travel before a drag counts, taken from the platform's
     * ViewConfiguration for this context.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's scroll at ACTION_DOWN: 0 if shut, menuWidth if open, so a drag on an open
     * row continues from its open position.
     */
    private int downScrollX;
    /**
     * True from the move that starts a swipe until the matching up or cancel; while true, the
     * list's own touch handling gets no more events for the gesture.
     */
    private boolean swiping;
    /**
     * Null when the touch is outside every row or lands on a child that MenuAdapter did not make.
     */
    private MenuRow touchRow;
    /**
     * At most one row is kept here; trackDown shuts it as soon as a touch lands anywhere else.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed on unchanged, so the adapter can still be cleared; any other adapter is
        // wrapped, so getAdapter no longer returns the one passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Runs for ACTION_DOWN from both the intercept and the touch path; a second call for the same
     * event finds the same row and changes nothing more.
     */
    private void trackDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position, but getChildAt needs an index among the
        // visible children. Example: first visible position 10, touched position 12 gives child 2.
        View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchRow = view instanceof MenuRow ? (MenuRow) view : null;
        // Touching the open row leaves it open so it can be dragged shut; touching any other row,
        // or no row, shuts it at once without animation.
        if (openRow != null && openRow != touchRow) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
        downScrollX = touchRow == null ? 0 : touchRow.getScrollX();
    }

    /** True once the finger has moved sideways further than up or down, past the slop. */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Example with a slop of 16: dx -20 and dy 5 starts a swipe, while dx -20 and dy 25 is
        // left to the list as a vertical scroll. A drag to the right also qualifies, but on a shut
        // row the clamp in onTouchEvent keeps the scroll at 0.
        return touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            trackDown(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !swiping && startsSwipe(ev)) {
            // Returning true takes the gesture from the row's children so later moves reach
            // onTouchEvent, which is where swiping is actually set.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startsSwipe(ev)) {
                    // Set before the clamp below, so the very move that starts the swipe already
                    // scrolls the row.
                    swiping = true;
                    // the list stops its own press and scroll handling for this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // obtain made a pooled copy, so only that copy is recycled; ev still belongs
                    // to the caller.
                    cancel.recycle();
                }
                if (swiping) {
                    // A leftward finger movement raises the scroll, which is clamped to
                    // 0..menuWidth. Example: row shut, menuWidth 300, finger 120 px left of downX
                    // gives 0 - (-120) = 120; 400 px left gives 400, clamped to 300.
                    int x = Math.max(0, Math.min(touchRow.menuWidth, downScrollX - (int) (ev.getX() - downX)));
                    touchRow.scrollTo(x, 0);
                    // Returning without calling super keeps the list from scrolling vertically
                    // during the swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Integer half of the width decides the snap: with menuWidth 300, a release at
                    // scroll 151 opens to 300 and one at 150 shuts to 0. A cancel snaps the same
                    // way as an up.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
                    touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Shuts the row before reporting it and clears openRow only when it is this row. The position
     * and menu come from the row's latest bind, and the listener's boolean result is not used.
     */
    private void onMenuButtonClick(MenuRow row, int index) {
        row.scrollTo(0, 0);
        if (openRow == row) openRow = null;
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view, with the menu laid out just past its right edge. */
    private class MenuRow extends ViewGroup implements View.OnClickListener {
        final View content;
        final LinearLayout menuView;
        /**
         * Built afresh on every bind, so a recycled row reports the menu made for its current
         * item.
         */
        SwipeMenu menu;
        int position;
        /**
         * Sum of the item widths from the last bind; it sizes the menu view and limits how far the
         * row can scroll.
         */
        int menuWidth;

        MenuRow(View content) {
            super(content.getContext());
            this.content = content;
            menuView = new LinearLayout(content.getContext());
            addView(content);
            addView(menuView);
        }

        /**
         * Runs for new and recycled rows alike: the scroll is reset so a reused row never shows up
         * open, then the buttons are rebuilt from nothing.
         */
        void bind(int position, int viewType) {
            this.position = position;
            scrollTo(0, 0);
            menu = new SwipeMenu(getContext());
            menu.setViewType(viewType);
            // With no creator set, the menu stays empty, menuWidth stays 0 and startsSwipe never
            // lets the row slide.
            if (menuCreator != null) menuCreator.onCreateMenu(menu);
            menuView.removeAllViews();
            menuWidth = 0;
            for (int i = 0; i < menu.getItems().size(); i++) {
                // The cast requires the creator to put only SwipeMenuItem objects in the menu's
                // items.
                SwipeMenuItem item = (SwipeMenuItem) menu.getItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setImageResource(item.getIcon());
                button.setBackgroundDrawable(item.getBackground());
                // onClick reads this index back and passes it to the listener.
                button.setTag(i);
                button.setOnClickListener(this);
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
        }

        @Override
        public void onClick(View v) {
            onMenuButtonClick(this, (Integer) v.getTag());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // Only a fixed positive height in the content's params is imposed; wrap, match parent
            // or missing params let the content choose its own height.
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            // The menu gets the content's measured height, so the buttons match the row however
            // tall the content turns out.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row's size leaves out the menu, which therefore lies outside the row's bounds
            // until it is scrolled in.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // Example: width 1080 and menuWidth 300 place the menu at x 1080..1380; a scroll of
            // 300 brings it fully into view.
            menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
        }
    }

    /** Hands everything on to the screen's adapter and wraps each row view in a MenuRow. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the content of a recycled MenuRow is offered back to the screen's adapter,
            // which never sees the wrapper.
            View oldContent = convertView instanceof MenuRow ? ((MenuRow) convertView).content : null;
            View content = adapter.getView(position, oldContent, parent);
            // If the adapter reused that content, the old row is reused too; if it returned a
            // different view, a new MenuRow wraps it.
            MenuRow row = content == oldContent ? (MenuRow) convertView : new MenuRow(content);
            // The screen adapter's view type is passed on so the creator can build a different
            // menu for each type.
            row.bind(position, adapter.getItemViewType(position));
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the screen's adapter directly, so its change notifications
            // reach the list without going through this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so the list hands back a recycled MenuRow only
            // for a row of the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
