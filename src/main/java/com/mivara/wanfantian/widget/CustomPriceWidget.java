/*
 * "价目表" section of a ticket page: one row per way of joining with its price; hidden when the
 * list is empty.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.bean.JoinWay;

import java.util.List;

/**
 * Each setPriceList call rebuilds the section from scratch. The list is raw and every element must
 * be a JoinWay, or the cast throws. The section stays hidden until a non-empty list arrives.
 */
public class CustomPriceWidget extends LinearLayout {

    public CustomPriceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setPriceList(List priceList) {
        removeAllViews();
        // Visibility is set before the null return, so null or empty hides the section; an empty
        // list still adds the heading, unseen.
        setVisibility(priceList == null || priceList.isEmpty() ? GONE : VISIBLE);
        if (priceList == null) return;
        TextView title = new TextView(getContext());
        title.setText("价目表");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(title);
        for (Object o : priceList) {
            JoinWay way = (JoinWay) o;
            LinearLayout row = new LinearLayout(getContext());
            TextView name = new TextView(getContext());
            name.setText(way.name);
            // Zero width with weight 1 lets the name take the free space and pushes the price to
            // the right edge.
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            TextView price = new TextView(getContext());
            // Two decimals after a yen sign, e.g. 12.5 shows as ¥12.50.
            price.setText(String.format("\u00A5%.2f", way.price));
            row.addView(price);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
