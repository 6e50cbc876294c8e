/*
 * "小编说" section of a detail page: the editor's words under a heading; hidden when empty.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomEditWordView extends LinearLayout {

    private final TextView wordView;

    public CustomEditWordView(Context context, AttributeSet attrs) {
        this(context, attrs, "小编说");
    }

    /** A section of the same look under another heading (CustomAttentionView). */
    CustomEditWordView(Context context, AttributeSet attrs, String heading) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(heading);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(title);
        wordView = new TextView(context);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(wordView);
        setVisibility(GONE);
    }

    public void setEditWord(String word) {
        wordView.setText(word);
        setVisibility(TextUtils.isEmpty(word) ? GONE : VISIBLE);
    }
}
