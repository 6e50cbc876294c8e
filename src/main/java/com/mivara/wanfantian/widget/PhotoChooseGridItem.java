/*
 * Square cell of the photo picker grid: the photo filling the cell, with a check mark in its
 * corner and a dimmed cover while the photo is chosen.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PhotoChooseGridItem extends FrameLayout {

    public final ImageView imageView;
    private final View cover;
    private final CheckBox checkBox;

    public PhotoChooseGridItem(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cover = new View(context);
        cover.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        cover.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as tall as it is wide
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
