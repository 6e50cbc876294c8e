/*
 * Toggles one date option on the activity confirm screen. Tapping a selected item (state 1) clears
 * ActivityConfirm.selectedDate and gives it the plain white look. Tapping an item in state 0 or 2
 * makes this option the selected date and highlights it; from state 2 it also clears the chosen
 * way and place. After such a tap, every other item in timeContainer still in state 1 is reset to
 * 0.
 */
package com.mivara.wanfantian.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.TimeRange;

class DateClickListener implements View.OnClickListener {
	final ActivityConfirm confirm;
	final TimeRange option;
	final LinearLayout layout;

	final TextView label;

	DateClickListener(ActivityConfirm _confirm,
			LinearLayout _layout, TextView _label, TimeRange _option) {
		confirm = _confirm;
		layout = _layout;
		label = _label;
		option = _option;
	}

	@Override
	public void onClick(View v) {
		// The tapped view's tag holds this item's state and position; the loop below reads the
		// same tag from each row's custom_main panel.
		ActivityConfirm.ItemTag tag = (ActivityConfirm.ItemTag) v.getTag();
		if (tag.state == 1) {
			confirm.selectedDate = null;
			tag.state = 0;
			layout.setBackgroundDrawable(confirm.getResources().getDrawable(
					R.drawable.shape_bg_white_border_rodious_10));

			label.setTextColor(Color.parseColor("#ff000000"));
			confirm.refreshSelection();
		} else {
			// The deselect case returns without the loop; any state here, even one other than 0 or
			// 2, still resets the other rows.
			if (tag.state == 2) {
				confirm.selectedDate = option;
				confirm.selectedWay = null;
				confirm.selectedPlace = null;
				tag.state = 1;
				layout.setBackgroundDrawable(confirm.getResources().getDrawable(
						R.drawable.shape_bg_btn_normal));
				label.setTextColor(Color.parseColor("#ffffff"));

				confirm.refreshSelection();
			} else if (tag.state == 0) {
				confirm.selectedDate = option;
				tag.state = 1;
				layout.setBackgroundDrawable(confirm.getResources().getDrawable(
						R.drawable.shape_bg_btn_normal));
				label.setTextColor(Color.parseColor("#ffffff"));
				confirm.refreshSelection();
			}

			// 取消其他已选中项
			int childCount = confirm.timeContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View itemView = confirm.timeContainer.getChildAt(i);
				LinearLayout mainPanel  = (LinearLayout) itemView.findViewById(R.id.custom_main);
				TextView labelView = (TextView) mainPanel.findViewById(R.id.tv_name);
				
				ActivityConfirm.ItemTag itemTag = (ActivityConfirm.ItemTag)mainPanel.getTag();
				
				// Rows are told apart by ItemTag.position, so the tapped row keeps its new state
				// 1.
				if (itemTag.position != tag.position && itemTag.state == 1) {
					itemTag.state = 0;
					mainPanel.setBackgroundDrawable(confirm.getResources().getDrawable(
							R.drawable.shape_bg_white_border_rodious_10));
					labelView.setTextColor(Color.parseColor("#ff000000"));
				}
			}

		}
	}
}
