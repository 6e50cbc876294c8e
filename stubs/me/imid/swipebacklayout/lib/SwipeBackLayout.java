/*
 * Replacement for the swipe-back library's SwipeBackLayout (me.imid.swipebacklayout), written for
 * this build: it wraps an activity's content; a drag that starts at the left edge (when enabled)
 * moves the content with the finger, and letting go past a third of the width finishes the
 * activity, otherwise the content springs back.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;

	private static final float FINISH_FRACTION = 1 / 3f;

	private int edgeFlags = EDGE_LEFT;

	private final int edgeSize;

	private final int touchSlop;

	private Activity activity;

	private View content;

	/** Whether the current gesture started at the left edge. */
	private boolean tracking;

	private boolean dragging;

	private float downX;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		this.edgeFlags = edgeFlags;
	}

	/** Moves the window's content into this layout, which takes its place in the decor view. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		content = decorChild;
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !dragging && offset(ev) > touchSlop) {
				dragging = true;
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			startGesture(ev);
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			dragging = dragging || offset(ev) > touchSlop;
			if (dragging) {
				moveContent(offset(ev));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (offset(ev) > getWidth() * FINISH_FRACTION && activity != null) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
				} else {
					moveContent(0);
				}
			}
			tracking = false;
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			moveContent(0);
			tracking = false;
			dragging = false;
			return true;
		default:
			return tracking;
		}
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		dragging = false;
		tracking = (edgeFlags & EDGE_LEFT) != 0 && downX <= edgeSize;
	}

	/** How far the finger moved right of where it went down (never below 0). */
	private float offset(MotionEvent ev) {
		return Math.max(0, ev.getX() - downX);
	}

	private void moveContent(float distance) {
		if (content != null) {
			content.setTranslationX(distance);
		}
	}
}
