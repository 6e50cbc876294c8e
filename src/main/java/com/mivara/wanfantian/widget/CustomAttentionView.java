/*
 * "购买须知" section of a ticket page: a heading and the notes text; hidden when there are none.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAttentionView extends LinearLayout {

    private final TextView textView;

    public CustomAttentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText("购买须知");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(title);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(textView);
        setVisibility(GONE);
    }

    public void setText(String text) {
        textView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
