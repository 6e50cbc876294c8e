/*
 * Handles a tap on a session row. It clears that session's unread count in SessionTable, asks the
 * host MainActivity to update its circle badge, and opens the chat with the other user. The host
 * activity must be a MainActivity, because it is cast without a check.
 */
package com.mivara.wanfantian.circle;

import android.view.View;
import android.widget.AdapterView;

import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.untils.ActivityNavigator;

class SessionItemClickListener implements AdapterView.OnItemClickListener {
	final SessionFragment fragment;

	SessionItemClickListener(SessionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SessionBean session = (SessionBean) fragment.sessionAdapter.getItem(position);
		SessionTable.resetMsgCount(fragment.getActivity(), session.userId, session.objUserId, 0);

		((MainActivity) fragment.getActivity()).updateCircleMsgBadge();

		ActivityNavigator.startChat(fragment.getActivity(), session.objUserId, session.userFace, session.objUserNick);
	}
}
