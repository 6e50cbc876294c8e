/*
 * Replacement for the swipe list library's SwipeListView (com.fortysevendeg.swipelistview), written
 * for this build: a ListView whose rows hold a back view under a front view (ids "front" and "back"
 * in the app's resources). Dragging a row to the left slides its front view aside and reveals the
 * back view; letting go past half the way leaves it open, otherwise it closes. Clicking a front
 * view reports onClickFrontView; removeItem reports onDismiss. Only left swipes are carried out
 * (swipe mode 0 turns swiping off); offsetLeft is how much of the front view stays in sight.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	private static final int SWIPE_MODE_NONE = 0;

	private static final int SWIPE_MODE_RIGHT = 2;

	private static final int SWIPE_ACTION_DISMISS = 1;

	private int swipeMode = 1;

	private int swipeActionLeft = 0;

	private float offsetLeft = 0;

	private long animationTime = 0;

	private boolean openOnLongPress = true;

	private BaseSwipeListViewListener listener;

	/** Positions whose back view is revealed. */
	private final Set<Integer> opened = new HashSet<Integer>();

	private final int touchSlop;

	private float downX;

	private float downY;

	private int downPosition = INVALID_POSITION;

	private View downFront;

	private float downTranslation;

	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		opened.clear();
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	/** Slides the row's front view back over its back view. */
	public void closeItem(int position) {
		opened.remove(position);
		View front = frontViewAt(position);
		if (front != null) {
			moveFront(front, 0);
		}
	}

	/** Closes the row and reports it to the listener's onDismiss, which takes it out of the data. */
	public void removeItem(int position) {
		closeItem(position);
		Set<Integer> shifted = new HashSet<Integer>();
		for (int p : opened) {
			shifted.add(p > position ? p - 1 : p);
		}
		opened.clear();
		opened.addAll(shifted);
		if (listener != null) {
			listener.onDismiss(new int[] {position});
		}
	}

	private void openItem(int position) {
		if (swipeActionLeft == SWIPE_ACTION_DISMISS) {
			removeItem(position);
			return;
		}
		opened.add(position);
		View front = frontViewAt(position);
		if (front != null) {
			moveFront(front, openTranslation(front));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal drag on one row; true while the drag is a swipe. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = downPosition == INVALID_POSITION ? null : frontViewAt(downPosition);
			downTranslation = downFront == null ? 0 : downFront.getTranslationX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downFront == null || swipeMode == SWIPE_MODE_NONE || swipeMode == SWIPE_MODE_RIGHT) {
				return false;
			}
			float dx = ev.getX() - downX;
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downFront.setTranslationX(Math.max(openTranslation(downFront), Math.min(0, downTranslation + dx)));
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			if (downFront.getTranslationX() < openTranslation(downFront) / 2) {
				openItem(downPosition);
			} else {
				closeItem(downPosition);
			}
			return true;
		default:
			return swiping;
		}
	}

	/** Where the front view stands when open: moved left so that offsetLeft of it stays in sight. */
	private float openTranslation(View front) {
		return Math.min(0, offsetLeft - front.getWidth());
	}

	private void moveFront(View front, float x) {
		if (animationTime <= 0) {
			front.setTranslationX(x);
		} else {
			front.animate().translationX(x).setDuration(animationTime);
		}
	}

	private View frontViewAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : frontOf(row);
	}

	private View frontOf(View row) {
		int id = getResources().getIdentifier("front", "id", getContext().getPackageName());
		View front = id == 0 ? null : row.findViewById(id);
		return front == null ? row : front;
	}

	/** Hands on to the app's adapter and sets up each row's front view as it is shown. */
	private class RowAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		RowAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = adapter.getView(position, convertView, parent);
			final View front = frontOf(row);
			front.animate().cancel();
			front.setTranslationX(opened.contains(position) ? Math.min(0, offsetLeft - parent.getWidth()) : 0);
			front.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickFrontView(position);
					}
				}
			});
			if (openOnLongPress) {
				front.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						openItem(position);
						return true;
					}
				});
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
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
