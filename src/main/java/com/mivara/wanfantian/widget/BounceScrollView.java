/*
 * A ScrollView whose single child can be dragged past the top or bottom edge by half the finger's
 * travel and slides back when the finger lifts. onInterceptTouchEvent tracks vertical speed and
 * claims fast drags; onTouchEvent feeds each event to handleTouch, which shifts the child with
 * layout and keeps its resting bounds in originalRect; springBack restores those bounds and clears
 * them. Every event still reaches the normal ScrollView handling.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
    private View contentView;
    /**
     * Child bounds before the current pull; an empty rect means the child is at rest.
     */
    private Rect originalRect = new Rect();
    /**
     * False until the first move of a gesture, so that move ignores the lastY left over from the
     * previous gesture.
     */
    private boolean isPulling = false;
    private float lastY;
    private VelocityTracker velocityTracker;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is moved; with no child, onTouchEvent skips the pull handling.
            this.contentView = getChildAt(0);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (this.contentView != null) {
            handleTouch(event);
        }
        // The superclass always gets the event, so ordinary scrolling runs alongside the pull.
        return super.onTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily and recycled on up or cancel, so each gesture starts with
        // fresh samples.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case 1:
            case 3:
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
                }
                break;
            case 2:
                // Velocity is in pixels per second; above 600 in either direction, for example 800
                // or -700, the drag is taken from the children.
                this.velocityTracker.computeCurrentVelocity(1000);
                int yV = (int) this.velocityTracker.getYVelocity();
                if (yV > 600 || yV < -600) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void handleTouch(MotionEvent event) {
        int i = 0;
        switch (event.getAction()) {
            case 1:
            case 3:
                this.isPulling = false;
                // Only a shifted child needs the spring-back; it is done on both up and cancel.
                if (isPulled()) {
                    springBack();
                    return;
                }
                return;
            case 2:
                float nowY = event.getY();
                // Positive when the finger moves up: lastY 500 and nowY 480 give 20, moving the
                // child up by 10.
                int deltaY = (int) (this.lastY - nowY);
                if (this.isPulling) {
                    i = deltaY;
                }
                this.lastY = nowY;
                if (isAtEdge()) {
                    // The resting bounds are recorded only once per pull, at its first move on an
                    // edge.
                    if (this.originalRect.isEmpty()) {
                        this.originalRect.set(this.contentView.getLeft(), this.contentView.getTop(), this.contentView.getRight(), this.contentView.getBottom());
                    }
                    // The child moves by half the finger distance, and integer division drops odd
                    // pixels.
                    this.contentView.layout(this.contentView.getLeft(), this.contentView.getTop() - (i / 2), this.contentView.getRight(), this.contentView.getBottom() - (i / 2));
                }
                // From here on, later moves in this gesture use their real delta.
                this.isPulling = true;
                return;
            default:
                return;
        }
    }

    public void springBack() {
        // For a child whose rest top is 0 and that was pulled to top 40, this draws it 40 px lower
        // and slides it to 0 over 200 ms, while the layout call below restores its bounds at once.
        TranslateAnimation trans = new TranslateAnimation(0.0f, 0.0f, (float) this.contentView.getTop(), (float) this.originalRect.top);
        trans.setDuration(200);
        this.contentView.startAnimation(trans);
        this.contentView.layout(this.originalRect.left, this.originalRect.top, this.originalRect.right, this.originalRect.bottom);
        // Clearing the rect marks the child as at rest, so the next pull records fresh bounds.
        this.originalRect.setEmpty();
    }

    public boolean isPulled() {
        return !this.originalRect.isEmpty();
    }

    public boolean isAtEdge() {
        // subHeight is the largest scroll offset: a 1500 px child in a 1000 px view is at an edge
        // at scrollY 0 or 500; if the child is shorter than the view, only 0 matches.
        int subHeight = this.contentView.getMeasuredHeight() - getHeight();
        int height = getScrollY();
        return height == 0 || height == subHeight;
    }
}
