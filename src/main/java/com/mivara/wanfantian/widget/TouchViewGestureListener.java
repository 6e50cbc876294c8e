/*
 * Forwards double-tap and confirmed single-tap gestures from a GestureDetector to the TouchView's
 * onTapListener, so any of them calls onClose. Each callback returns false, leaving the event
 * unconsumed for the detector.
 */
package com.mivara.wanfantian.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class TouchViewGestureListener implements GestureDetector.OnDoubleTapListener {
    final TouchView touchView;

    TouchViewGestureListener(TouchView paramTouchView) {
        this.touchView = paramTouchView;
    }

    /**
     * onTapListener must be set before gestures arrive, since it is dereferenced without a null
     * check.
     */
    public boolean onDoubleTap(MotionEvent paramMotionEvent) {
        this.touchView.onTapListener.onClose();
        Log.v("test", "onDoubleTap");
        return false;
    }

    /**
     * Runs for the down, move and up events inside a double-tap, each of which calls onClose.
     */
    public boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
        this.touchView.onTapListener.onClose();
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
        Log.v("test", "onSingleTapConfirmed");
        this.touchView.onTapListener.onClose();
        return false;
    }
}
