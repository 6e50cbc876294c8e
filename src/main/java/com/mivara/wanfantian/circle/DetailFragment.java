/*
 * Fetches the logged-in user's circles ten at a time with a posted JSON request, appends them to a
 * CircleListAdapter, and switches between the list, the no-data view and the no-network view. A
 * header refresh sets page to 1 and clears the list, and a footer refresh moves to the next page;
 * both then call loadCircles. parseResponse turns a reply into a LoadState, and handleRequestError
 * applies that state to the views and undoes a failed page step. The adapter is created in
 * onActivityCreated, so every refresh, reply and event path expects it to exist by then.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CircleDetailActivity;
import com.mivara.wanfantian.adapter.CircleListAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.JoinCircleSuccessEvent;
import com.mivara.wanfantian.event.QuitCircieEvent;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子: the circles of the logged-in user, page 1 of the circles tab. Ten circles a page; a
 * tap opens the circle, and join or quit events from other screens keep the list in step.
 */
public class DetailFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CustomEventCalback,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View noDataView;
	private View noNetworkView;
	private ListView listView;
	private PullToRefreshView refreshView;
	private CircleListAdapter adapter = null;

	/**
	 * 1-based; a header refresh resets it and each footer refresh moves to the next page.
	 */
	private int page = 1;

	public static Fragment newInstance() {
		return new DetailFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null, false);
		noDataView = view.findViewById(R.id.container_no_data);
		noNetworkView = view.findViewById(R.id.container_no_network);
		refreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		noDataView.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);
		// Unregistering first means a recreated view does not register the same fragment twice,
		// which EventBus rejects.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new CircleListAdapter(getActivity());
		listView.setAdapter(adapter);
		// Starts the first load only after the adapter is set, because the refresh and reply paths
		// use it.
		refreshView.headerRefreshing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loadCircles() {
		JSONObject params = new JSONObject();
		try {
			// Both ids are the logged-in user, so the server returns that user's own circles.
			String uid = ParamTable.getString(getActivity(), ParamTable.ParamKey.UID, "0");
			// With no stored uid, both ids become "0".
			params.put("to_uid", uid);
			params.put("uid", uid);
			params.put("page", page);
			params.put("pagenum", 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply goes to a PageResponseHandler that holds this fragment.
		ApiClient.getInstance().postJson(getActivity(), "http://api.example/social/circle/index",
				params, new PageResponseHandler(this));
	}

	/**
	 * Appends the page's circles. An empty page is NO_MORE_DATA when circles are shown, else
	 * NO_DATA; an unreadable reply is ERROR unless circles are already shown.
	 */
	LoadState parseResponse(String response) {
		// Items are gathered here before any reach the adapter, so a reply that fails partway
		// through adds nothing from that page.
		List<CircleInfo> items = new ArrayList<CircleInfo>();
		try {
			JSONArray array = new JSONObject(response).getJSONArray("response_params");
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				CircleInfo info = new CircleInfo();
				info.img = JsonUtils.optString(temp, "img", "");
				info.cid = JsonUtils.optString(temp, "cid", "");
				info.name = JsonUtils.optString(temp, "c_name", "");
				info.memberCount = JsonUtils.optInt(temp, "c_member", 0);
				info.messageCount = JsonUtils.optInt(temp, "message_num", 0);
				// Unlike the other numbers, is_join defaults to 1 when it is absent.
				info.isJoin = JsonUtils.optInt(temp, "is_join", 1);
				info.newPost = JsonUtils.optInt(temp, "new_post", 0);
				items.add(info);
			}
		} catch (Exception e) {
			return adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.ERROR;
		}
		if (items.size() > 0) {
			adapter.addAll(items);
			return LoadState.OK;
		}
		return adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
	}

	@Override
	protected void handleRequestError(LoadState state, int statusCode) {
		super.handleRequestError(state, statusCode);
		// A reply that arrives after the fragment has left its activity leaves the views
		// untouched.
		if (getActivity() == null) {
			return;
		}
		if (LoadState.NO_MORE_DATA == state) {
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
		}
		// Stepping back means a retried footer pull asks for the same page. Example: page goes
		// from 2 to 3, the request fails, page returns to 2, and the next pull requests page 3
		// again.
		if (LoadState.ERROR == state && page > 1) {
			page--;
		}
		// ERROR shows only the no-network view and NO_DATA only the no-data view; OK and
		// NO_MORE_DATA show the list.
		noNetworkView.setVisibility(LoadState.ERROR == state ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(LoadState.NO_DATA == state ? View.VISIBLE : View.GONE);
		listView.setVisibility(LoadState.ERROR == state || LoadState.NO_DATA == state ? View.GONE
				: View.VISIBLE);
		// Both are completed because this one method ends header and footer loads alike, without
		// tracking which one started.
		refreshView.onHeaderRefreshComplete();
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_no_data:
		case R.id.container_no_network:
			// Tapping either empty view retries from page 1.
			refreshView.headerRefreshing();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CircleInfo item = (CircleInfo) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
			intent.putExtra("cid", item.cid);
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		// The list is cleared here because parseResponse only appends, so page 1 replaces the rows
		// instead of following them.
		adapter.clear();
		loadCircles();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		loadCircles();
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		switch (event.getEventType()) {
		// The case casts to JoinCircleSuccessEvent, so an event of this type of any other class
		// would fail the cast.
		case 2:
			// A circle joined elsewhere that is not yet listed reloads the list from page 1.
			if (!adapter.markNewPost(((JoinCircleSuccessEvent) event).mCid)) {
				refreshView.headerRefreshing();
			}
			break;
		case 6:
			// Removes the circle locally without a request; when that leaves the list empty, the
			// no-data view is shown directly.
			adapter.removeById(((QuitCircieEvent) event).mCid);
			if (adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
