/*
 * Deletes a session when its swipe menu item is tapped, whatever the item index. The row is
 * removed from the adapter only when the table reports at least one deleted row, which keeps the
 * list in step with the table. Every tap returns true.
 */
package com.mivara.wanfantian.circle;

import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.widget.SwipeMenu;
import com.mivara.wanfantian.widget.SwipeMenuListView;

class SessionMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
	final SessionFragment fragment;

	SessionMenuItemClickListener(SessionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		SessionBean session = (SessionBean) fragment.sessionAdapter.getItem(position);

		int isSuccess = SessionTable.deleteSession(fragment.getActivity(), session.userId, session.objUserId, 0);
		if (isSuccess > 0) {
			fragment.sessionAdapter.removeAt(position);
		}
		return true;
	}
}
