/*
 * Drives panning of a TouchView's image. Every event first goes to the view's gestureDetector. A
 * down records the start and last points, and a move translates the view's matrix by the drag
 * delta clamped through getFixDragTrans and then fixTrans. An up with under 3 px of travel on each
 * axis counts as a click. After any event the matrix is applied and the view redrawn, and the
 * event is always consumed.
 */
package com.mivara.wanfantian.widget;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchViewTouchListener implements View.OnTouchListener {
    final TouchView touchView;

    TouchViewTouchListener(TouchView paramTouchView) {
        this.touchView = paramTouchView;
    }

    public boolean onTouch(View paramView, MotionEvent event) {
        // The detector sees every event first, so taps are recognised whatever the drag mode.
        this.touchView.gestureDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            default:
                break;
            // 0 is ACTION_DOWN; setting mode 1 enables dragging on later moves.
            case 0:
                this.touchView.last.set(curr);
                this.touchView.start.set(this.touchView.last);
                this.touchView.mode = 1;
                break;
            case 1:
                this.touchView.mode = 0;
                // Travel is measured from the down point, and the int cast truncates; for example,
                // down at (100,100) and up at (102,101) gives diffs 2 and 1, so performClick runs.
                int xDiff = (int) Math.abs(curr.x - this.touchView.start.x);
                int yDiff = (int) Math.abs(curr.y - this.touchView.start.y);
                if ((xDiff < 3) && (yDiff < 3))
                    this.touchView.performClick();
                break;
            // 2 is ACTION_MOVE; the delta is taken from the previous move rather than the start,
            // and last is updated afterwards so the steps add up.
            case 2:
                if (this.touchView.mode != 1)
                    break;
                float deltaX = curr.x - this.touchView.last.x;
                float deltaY = curr.y - this.touchView.last.y;
                // The content length passed in is the original size times saveScale, that is, the
                // image size at its current zoom.
                float fixTransX = this.touchView.getFixDragTrans(deltaX, this.touchView.viewWidth,
                        this.touchView.origWidth * this.touchView.saveScale);
                float fixTransY = this.touchView.getFixDragTrans(deltaY, this.touchView.viewHeight,
                        this.touchView.origHeight * this.touchView.saveScale);
                this.touchView.matrix.postTranslate(fixTransX, fixTransY);
                this.touchView.fixTrans();
                this.touchView.last.set(curr.x, curr.y);
                break;
            // 6 is ACTION_POINTER_UP; like an up, it ends the drag mode.
            case 6:
                this.touchView.mode = 0;
        }
        this.touchView.setImageMatrix(this.touchView.matrix);
        this.touchView.invalidate();
        return true;
    }
}
