/*
 * Handles a tap on one entry of the place list in the confirm screen, using tag.state on the
 * tapped view as a selection flag with the values 1, 0 and 2. Tapping an entry whose state is 1
 * clears activity.selectedPlace and restores the white bordered style with black text. Tapping an
 * entry in state 0 or 2 makes it the selected place and gives it the button background with white
 * text; state 2 also clears the activity's date and way choices. After a selection, every child of
 * placeContainer is walked to deselect any other entry still at state 1, so only the tapped entry
 * keeps state 1.
 */
package com.mivara.wanfantian.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ConfirmItemBean;

/**
 * Each instance captures the layout, text view and bean of a single list entry, so every entry
 * needs its own listener.
 */
class ActivityConfirmItemClickListener implements View.OnClickListener {
    final ActivityConfirm activity;
    final LinearLayout layout;
    final TextView textView;
    final ConfirmItemBean item;

    ActivityConfirmItemClickListener(ActivityConfirm activity, LinearLayout layout, TextView tv, ConfirmItemBean item) {
        this.activity = activity;
        this.layout = layout;
        this.textView = tv;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ActivityConfirm.ItemTag tag = (ActivityConfirm.ItemTag) v.getTag();
        // The sibling sweep below sits only in the else branch, so deselecting restyles this entry
        // alone before refreshSelection runs.
        if (tag.state == 1) {
            activity.selectedPlace = null;
            tag.state = 0;
            layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
            textView.setTextColor(Color.parseColor("#ff000000"));
            activity.refreshSelection();
        } else {
            if (tag.state == 2) {
                // Coming from state 2, the date and way choices are reset before the place is set,
                // so the new place starts with neither chosen.
                activity.selectedDate = null;
                activity.selectedWay = null;
                activity.selectedPlace = item;
                tag.state = 1;
                layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_bg_btn_normal));
                textView.setTextColor(Color.parseColor("#ffffff"));
                activity.refreshSelection();
            } else {
                if (tag.state == 0) {
                    activity.selectedPlace = item;
                    tag.state = 1;
                    layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_bg_btn_normal));
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    activity.refreshSelection();
                }
            }
            // Every sibling is visited after a selection, including when the tapped entry held
            // neither state 0 nor 2 and nothing changed on it.
            int count = activity.placeContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                LinearLayout item = (LinearLayout) activity.placeContainer.getChildAt(i).findViewById(
                        R.id.custom_main);
                TextView tView = (TextView) item.findViewById(R.id.tv_name);
                ActivityConfirm.ItemTag tTag = (ActivityConfirm.ItemTag) item.getTag();
                // The tapped entry is recognised by the position stored in its ItemTag, not by
                // view identity; siblings in state 0 or 2 are left untouched.
                if (tTag.position == tag.position) {
                    continue;
                }
                // 取消其他已选中项，恢复未选中样式
                if (tTag.state == 1) {
                    tTag.state = 0;
                    item.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_bg_white_border_rodious_10));
                    tView.setTextColor(Color.parseColor("#ff000000"));
                }
            }
        }
    }
}
