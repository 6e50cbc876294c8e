/*
 * Replacement for the swipe-back library's SwipeBackLayout (me.imid.swipebacklayout), written for
 * this build: it wraps an activity's content; a drag that starts at an enabled edge moves the
 * content with the finger, and letting go past a third of the width (or height) finishes the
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

	public static final int EDGE_RIGHT = 2;

	public static final int EDGE_BOTTOM = 8;

	private static final float FINISH_FRACTION = 1 / 3f;

	private int edgeFlags = EDGE_LEFT;

	private final int edgeSize;

	private final int touchSlop;

	private Activity activity;

	private View content;

	/** Edge the current gesture started at, 0 when none. */
	private int trackingEdge;

	private boolean dragging;

	private float downX;

	private float downY;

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
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			trackingEdge = edgeAt(downX, downY);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (trackingEdge != 0 && !dragging && Math.abs(offset(ev)) > touchSlop) {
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
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			trackingEdge = edgeAt(downX, downY);
			return trackingEdge != 0;
		case MotionEvent.ACTION_MOVE:
			if (trackingEdge == 0) {
				return false;
			}
			dragging = dragging || Math.abs(offset(ev)) > touchSlop;
			if (dragging) {
				moveContent(offset(ev));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				float distance = Math.abs(offset(ev));
				float size = trackingEdge == EDGE_BOTTOM ? getHeight() : getWidth();
				if (distance > size * FINISH_FRACTION && activity != null) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
				} else {
					moveContent(0);
				}
			}
			trackingEdge = 0;
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			moveContent(0);
			trackingEdge = 0;
			dragging = false;
			return true;
		default:
			return trackingEdge != 0;
		}
	}

	private int edgeAt(float x, float y) {
		if ((edgeFlags & EDGE_LEFT) != 0 && x <= edgeSize) {
			return EDGE_LEFT;
		}
		if ((edgeFlags & EDGE_RIGHT) != 0 && x >= getWidth() - edgeSize) {
			return EDGE_RIGHT;
		}
		if ((edgeFlags & EDGE_BOTTOM) != 0 && y >= getHeight() - edgeSize) {
			return EDGE_BOTTOM;
		}
		return 0;
	}

	/** How far the finger moved away from the tracked edge (never below 0). */
	private float offset(MotionEvent ev) {
		switch (trackingEdge) {
		case EDGE_LEFT:
			return Math.max(0, ev.getX() - downX);
		case EDGE_RIGHT:
			return Math.max(0, downX - ev.getX());
		case EDGE_BOTTOM:
			return Math.max(0, downY - ev.getY());
		default:
			return 0;
		}
	}

	private void moveContent(float distance) {
		if (content == null) {
			return;
		}
		content.setTranslationX(trackingEdge == EDGE_LEFT ? distance : trackingEdge == EDGE_RIGHT ? -distance : 0);
		content.setTranslationY(trackingEdge == EDGE_BOTTOM ? -distance : 0);
	}
}
