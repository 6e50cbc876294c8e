/*
 * "参与商家" section of a ticket page: the number of shops, the shops given (name and business
 * area; a tap opens the place, CustomPlaceClickListener) and a row listing all shops of the
 * ticket (CustomPlaceLocationClickListener). Hidden when the ticket has no shops.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.bean.ConfirmItemBean;
import com.mivara.wanfantian.untils.ScreenUtils;

import java.util.ArrayList;

public class CustomPlaceView extends LinearLayout {

    final Context context;

    public CustomPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setShops(ArrayList<ConfirmItemBean> shops, int shopNum, String couponId, String title, double price, double money) {
        removeAllViews();
        setVisibility(shopNum > 0 || (shops != null && !shops.isEmpty()) ? VISIBLE : GONE);
        int padding = ScreenUtils.dp2px(getContext(), 8);
        TextView heading = new TextView(context);
        heading.setText("参与商家（" + shopNum + "）");
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(heading);
        if (shops != null) {
            for (ConfirmItemBean shop : shops) {
                TextView row = new TextView(context);
                row.setText(shop.shopName + "  " + shop.circle);
                row.setPadding(0, padding, 0, padding);
                row.setOnClickListener(new CustomPlaceClickListener(this, shop));
                addView(row);
            }
        }
        TextView all = new TextView(context);
        all.setText("查看全部" + shopNum + "家商家");
        all.setPadding(0, padding, 0, padding);
        all.setOnClickListener(new CustomPlaceLocationClickListener(this, couponId, title, price, money));
        addView(all);
    }
}
