/*
 * Handles a tap on one join-way option of ActivityConfirm. It flips that option's ItemTag state,
 * stores the option's name in confirm.selectedWay, restyles the label and calls refreshSelection.
 * When an option is selected, it then walks waysLayout to reset any other selected option.
 */
package com.mivara.wanfantian.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.JoinWay;

class WayClickListener implements View.OnClickListener {

    final ActivityConfirm confirm;
    final TextView label;
    final JoinWay option;

    /**
     * label is the view that gets restyled for this option; the tapped view v only supplies the
     * ItemTag.
     */
    WayClickListener(ActivityConfirm outerThis, TextView tv, JoinWay way) {
        confirm = outerThis;
        label = tv;
        option = way;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag must be an ItemTag, or the cast throws.
        ActivityConfirm.ItemTag tag = (ActivityConfirm.ItemTag) v.getTag();
        // State 1 means selected; tapping it again clears the selection.
        if (tag.state == 1) {
            confirm.selectedWay = null;
            tag.state = 0;
            label.setBackgroundDrawable(confirm.getResources()
                    .getDrawable(R.drawable.shape_bg_white_border_rodious_10));
            label.setTextColor(Color.parseColor("#ff000000"));

            confirm.refreshSelection();
        } else {
            // Choosing a state-2 option also clears the chosen date and place.
            if (tag.state == 2) {
                confirm.selectedWay = option.name;
                confirm.selectedDate = null;
                confirm.selectedPlace = null;
                tag.state = 1;
                label.setBackgroundDrawable(confirm.getResources()
                        .getDrawable(R.drawable.shape_bg_btn_normal));
                label.setTextColor(Color.parseColor("#ffffff"));

                confirm.refreshSelection();
            } else if (tag.state == 0) {
                // Only the option's name is stored, not the JoinWay itself.
                confirm.selectedWay = option.name;
                tag.state = 1;
                label.setBackgroundDrawable(confirm.getResources()
                        .getDrawable(R.drawable.shape_bg_btn_normal));
                label.setTextColor(Color.parseColor("#ffffff"));

                confirm.refreshSelection();
            }
            // Selecting one option deselects every other selected option, so at most one stays
            // selected.
            int count = confirm.waysLayout.getChildCount();
            // Example: option 1 is selected and option 2 (state 0) is tapped; option 2 becomes
            // state 1, and the loop skips position 2 and resets option 1 to 0. A tag in any other
            // state changes nothing itself but still runs this loop.
            for (int index = 0; index < count; index++) {
                View view = confirm.waysLayout.getChildAt(index);
                // Each child must contain a custom_btn TextView carrying an ItemTag.
                TextView btn = (TextView) view.findViewById(R.id.custom_btn);
                ActivityConfirm.ItemTag t = (ActivityConfirm.ItemTag) btn.getTag();
                if (t.position != tag.position) {
                    // Only selected options are reset; state-2 options keep their state.
                    if (t.state == 1) {
                        t.state = 0;
                        btn.setBackgroundDrawable(confirm.getResources()
                                .getDrawable(R.drawable.shape_bg_white_border_rodious_10));
                        btn.setTextColor(Color.parseColor("#ff000000"));
                    }
                }
            }
        }
    }
}
