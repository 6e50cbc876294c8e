/*
 * Builds the swipe menu for session rows. Rows of view type 0 get one delete item, and any other
 * view type gets an empty menu. The item's width is 90 dp converted to pixels for the current
 * screen, and its background colour and icon are fixed. It needs the fragment's activity as the
 * Context for building the item.
 */
package com.mivara.wanfantian.circle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.widget.SwipeMenu;
import com.mivara.wanfantian.widget.SwipeMenuCreator;
import com.mivara.wanfantian.widget.SwipeMenuItem;

class SessionSwipeMenuCreator implements SwipeMenuCreator {
	final SessionFragment fragment;

	SessionSwipeMenuCreator(SessionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCreateMenu(SwipeMenu menu) {
		switch (menu.getViewType()) {
			case 0: {
				buildDeleteItem(menu);

				break;
			}

			default:
				break;
		}
	}

	private void buildDeleteItem(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(fragment.getActivity());
		deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		// set item width
		deleteItem.setWidth(ScreenUtils.dp2px(fragment.getActivity(), 90.0F));

		// set item icon
		deleteItem.setIcon(R.drawable.ic_delete);

		// add to menu
		menu.addMenuItem(deleteItem);
	}
}
