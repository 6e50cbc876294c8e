/*
 * Runnable posted by reloadSessions that closes the fragment's header refresh indicator.
 */
package com.mivara.wanfantian.circle;

class SessionRefreshTask implements Runnable {
	final SessionFragment fragment;

	SessionRefreshTask(SessionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pullToRefreshView.onHeaderRefreshComplete();
	}
}
