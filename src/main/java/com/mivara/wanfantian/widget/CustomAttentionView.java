/*
 * "购买须知" section of a ticket page: a heading and the notes text; hidden when there are none.
 * It looks like the editor's-words section (CustomEditWordView), under its own heading.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CustomAttentionView extends CustomEditWordView {

    public CustomAttentionView(Context context, AttributeSet attrs) {
        super(context, attrs, "购买须知");
    }

    public void setText(String text) {
        setEditWord(text);
    }
}
