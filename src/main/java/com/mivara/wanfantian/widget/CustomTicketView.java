/*
 * Ticket list of a detail page: one row per ticket (cover, name, price and the crossed-out old
 * price); tapping a row opens that ticket. Hidden when there are no tickets. Screens call the
 * setter by four names.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Every setGames call clears and rebuilds all rows; setGameList, setTickets and setDataLists only
 * forward to it. Each row carries its GameItem as its tag. This view is the one click listener for
 * every row, so onClick reads the tapped ticket back from the tag.
 */
public class CustomTicketView extends LinearLayout implements View.OnClickListener {

    public CustomTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setGames(List<GameItem> games) {
        removeAllViews();
        // Visibility is decided before the null check: null hides the section and returns, and an
        // empty list hides it and adds no rows.
        setVisibility(games == null || games.isEmpty() ? GONE : VISIBLE);
        if (games == null) return;
        // Cover side is 60 dp in pixels. Row padding is an eighth of it and the name's left
        // padding a sixth; with 180 px covers that gives 22 px and 30 px, since the division is on
        // integers.
        int coverSize = ScreenUtils.dp2px(getContext(), 60);
        for (GameItem game : games) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, coverSize / 8, 0, coverSize / 8);
            row.setTag(game);
            row.setOnClickListener(this);
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LayoutParams(coverSize, coverSize));
            ImageLoader.getInstance().displayImage(game.cover, cover);
            TextView name = new TextView(getContext());
            name.setText(game.name);
            name.setPadding(coverSize / 6, 0, 0, 0);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            TextView price = new TextView(getContext());
            price.setText(String.format("\u00A5%.2f", game.price));
            row.addView(price);
            // The old price is shown only when it is above zero, struck through by the paint flag.
            if (game.oldPrice > 0) {
                TextView oldPrice = new TextView(getContext());
                oldPrice.setText(String.format("\u00A5%.2f", game.oldPrice));
                oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldPrice.setPadding(coverSize / 8, 0, 0, 0);
                row.addView(oldPrice);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setGameList(List<GameItem> games) {
        setGames(games);
    }

    public void setTickets(List<GameItem> games) {
        setGames(games);
    }

    public void setDataLists(List<GameItem> games) {
        setGames(games);
    }

    @Override
    public void onClick(View v) {
        // Opens the detail for the tapped ticket's id; 0 and null are passed as they stand.
        ActivityNavigator.startCouponDetail(getContext(), ((GameItem) v.getTag()).id, 0, null);
    }
}
