/*
 * Row of dots under a banner, one per page, centred; the dot of the page shown is highlighted.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * setCount and setSeletion only store a value and invalidate. onDraw derives every size from the
 * view's height, so a taller view gets bigger dots and wider gaps.
 */
public class FlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public FlowIndicator(Context context) {
        super(context);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSeletion(int index) {
        this.selection = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is a quarter of the height and centres are three radii apart. For example, height
        // 20, width 100 and count 3 give radius 5 and space 15, with centres at (100 − 30)/2 = 35,
        // then 50 and 65.
        float radius = getHeight() / 4f;
        float space = radius * 3;
        float x = (getWidth() - (count - 1) * space) / 2f;
        for (int i = 0; i < count; i++) {
            // A selection outside 0..count−1 leaves every dot dimmed to half-transparent white.
            paint.setColor(i == selection ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * space, getHeight() / 2f, radius, paint);
        }
    }
}
