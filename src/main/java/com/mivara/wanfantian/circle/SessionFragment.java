/*
 * Lists the current user's chat sessions from the local SessionTable, with swipe-to-delete and a
 * pull-down refresh that rereads the table. reloadSessions runs on every resume and every header
 * refresh: it replaces the adapter contents, toggles the list and the empty view, and posts a
 * SessionRefreshTask 500 ms later to close the refresh indicator. While the fragment exists it is
 * registered on the default EventBus, and session updates that arrive as events go straight into
 * the adapter. The helper classes for item clicks, menu clicks and menu building all reach
 * sessionAdapter and pullToRefreshView through this fragment.
 */
package com.mivara.wanfantian.circle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.ConversationAdapter;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.UpdateSessionEvent;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.SwipeMenuCreator;
import com.mivara.wanfantian.widget.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SessionFragment extends BaseFragment implements View.OnClickListener, CustomEventCalback,
		PullToRefreshView.OnHeaderRefreshListener {
	PullToRefreshView pullToRefreshView = null;
	private SwipeMenuListView swipeListView;
	ConversationAdapter sessionAdapter = null;
	private View noDataView = null;

	/**
	 * Created with the fragment and used only to delay SessionRefreshTask.
	 */
	private Handler handler = new Handler();

	public static Fragment newInstance() {
		SessionFragment fragment = new SessionFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.session_main, null, false);

		pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setFootEndber(false);

		swipeListView = (SwipeMenuListView) rootView.findViewById(R.id.listView1);
		SwipeMenuCreator creator = new SessionSwipeMenuCreator(this);
		swipeListView.setMenuCreator(creator);

		swipeListView.setOnMenuItemClickListener(new SessionMenuItemClickListener(this));

		sessionAdapter = new ConversationAdapter(getActivity());
		swipeListView.setAdapter(sessionAdapter);

		swipeListView.setOnItemClickListener(new SessionItemClickListener(this));

		noDataView = rootView.findViewById(R.id.container_no_data);
		noDataView.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Unregistering first leaves a single registration when onActivityCreated runs again on
		// the same instance. onDestroy removes the registration.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
	}

	public void reloadSessions() {
		// Sessions are looked up for the stored UID, which is 0 when none is saved.
		List<SessionBean> sessions = SessionTable.getSessions(getActivity(),
				ParamTable.getInt(getActivity(), ParamKey.UID, 0));

		sessionAdapter.clear();
		if (sessions != null && sessions.size() > 0) {
			sessionAdapter.addAll(sessions);
		}

		// The empty view is chosen from the adapter after it is refilled, so a null or empty
		// result shows it.
		if (sessionAdapter.getCount() <= 0) {
			swipeListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			swipeListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}

		// Closes the header indicator half a second later on this fragment's Handler. The task is
		// posted on every reload, including the ones from onResume.
		handler.postDelayed(new SessionRefreshTask(this), 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		reloadSessions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.container_no_data: {
				pullToRefreshView.headerRefreshing();
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		// Only event type 5 is handled. It is cast to UpdateSessionEvent and its session is handed
		// to addConversation without rereading the table.
		switch (event.getEventType()) {
			case 5: {
				UpdateSessionEvent updateEvent = (UpdateSessionEvent) event;

				sessionAdapter.addConversation(updateEvent.mSessionBean);
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		reloadSessions();
	}
}
