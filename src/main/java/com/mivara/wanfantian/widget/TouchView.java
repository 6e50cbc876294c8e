/*
 * Photo view for the gallery: the picture starts fitted to the view; two fingers zoom it between
 * 1x and 3x, one finger drags it (never beyond its edges, TouchViewTouchListener), and a tap or
 * double tap reports onClose to the listener set with setOnPhotoTapListener.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture through an image matrix that onMeasure first sets to fit and centre it, and that
 * pinches and drags change afterwards. Every touch goes through ScaleTouchListener, which feeds
 * the ScaleGestureDetector and then the drag listener it extends; ScaleListener scales the matrix
 * and calls fixTrans to close gaps at the edges. matrix, mode, last, start, saveScale and the view
 * and picture sizes are package fields shared with TouchViewTouchListener and
 * TouchViewGestureListener, which are both given this view. The picture's current size on screen
 * is origWidth or origHeight times saveScale.
 */
public class TouchView extends ImageView {

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * Holds the picture's scale and translation; zoom and pan steps post their changes onto it.
     */
    Matrix matrix = new Matrix();
    int mode = NONE;
    PointF last = new PointF();
    PointF start = new PointF();
    /**
     * Zoom relative to the fitted picture, kept within MIN_SCALE..MAX_SCALE; onMeasure refits only
     * while it is exactly 1.
     */
    float saveScale = 1f;
    float viewWidth;
    float viewHeight;
    float origWidth;
    float origHeight;
    /**
     * Scratch buffer for Matrix.getValues, reused by fixTrans to read the current translation.
     */
    private final float[] m = new float[9];
    private ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    TouchExitListener onTapListener;

    public TouchView(Context context) {
        super(context);
        init(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        // The detector itself gets a plain listener; single-tap confirmations, double taps and
        // double-tap events go to TouchViewGestureListener.
        gestureDetector.setOnDoubleTapListener(new TouchViewGestureListener(this));
        setImageMatrix(matrix);
        // MATRIX makes the ImageView draw through the image matrix instead of fitting the picture
        // itself.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ScaleTouchListener());
    }

    public void setOnPhotoTapListener(TouchExitListener listener) {
        this.onTapListener = listener;
    }

    /** Pinch events go to the scale detector first, then to the drag listener. */
    private class ScaleTouchListener extends TouchViewTouchListener {
        ScaleTouchListener() {
            super(TouchView.this);
        }

        @Override
        public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            return super.onTouch(v, event);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The shared mode field records that a pinch is under way.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float origScale = saveScale;
            // Clamps the new zoom, then recomputes factor as the step that was actually allowed.
            // Example: saveScale 2.8 and a detector factor of 1.2 would give 3.36, clamped to 3,
            // so factor becomes 3 / 2.8, about 1.071.
            saveScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
            factor = saveScale / origScale;
            // While the scaled picture is no wider or no taller than the view, it scales about the
            // view's centre to stay centred; once it overflows both ways, it scales about the
            // fingers' focus point.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                matrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }
            // Scaling about the focus can pull an edge inward; fixTrans shifts it back.
            fixTrans();
            return true;
        }
    }

    /** Pulls the picture back so no gap shows beside it. */
    void fixTrans() {
        matrix.getValues(m);
        // Each axis is corrected on its own, using the fitted size times the current zoom.
        float fixTransX = getFixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixTransX != 0 || fixTransY != 0) matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that brings trans into the allowed range: a picture smaller than the view
     * may sit anywhere inside it (0..view - content), a larger one must cover it (view -
     * content..0). Example: view 1080, content 1620, trans -700 is below -540, so the result is
     * 160.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans;
        float maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) return -trans + minTrans;
        if (trans > maxTrans) return -trans + maxTrans;
        return 0;
    }

    /** A picture no larger than the view does not move along that axis. */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come from the measure specs, not from the measured size that super recorded.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Drawable drawable = getDrawable();
        // The picture is refitted only at zoom 1 and with a drawable of known size; otherwise the
        // current matrix and fitted sizes are kept.
        if (saveScale != 1f || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        // fit the picture to the view and centre it
        float scale = Math.min(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        origWidth = scale * drawable.getIntrinsicWidth();
        origHeight = scale * drawable.getIntrinsicHeight();
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }

    public interface TouchExitListener {
        void onClose();
    }
}
