/*
 * Shows a paged list of places, filtered by a tag, an age range and an order, and lets the user
 * pull for more. onHeaderRefresh and onFooterRefresh set the page and call loadData, which posts
 * the filters with a PlaceListCallback. That callback passes the body to parsePlaces, which
 * appends the items to the adapter and returns a LoadState. handleRequestError then picks which of
 * the list, empty view or no-network view is visible. The page counter and the adapter are shared
 * by all of these steps, and refreshView must exist, so onCreateView has to run before
 * updateParams.
 */
package com.mivara.wanfantian.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.PlaceListAdapter2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.LocationBean;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	ListView listView = null;
	List places;
	/**
	 * Page number sent to the server. A header refresh sets it to 1 and a footer refresh adds 1;
	 * on ERROR it drops by 1, but only while it is above 1.
	 */
	int page=0;
	/**
	 * Null here means the no-argument constructor was used, and onCreateView takes that as its cue
	 * to restore the filters from the arguments.
	 */
	Context context = null;
	PullToRefreshView refreshView = null;
	public PlaceListAdapter2 adapter = null;
	private View noDataView;
	private View noNetworkView;
	private  TagInfo tag = null;
	private  int ageMax = 100;
	private int ageMin = 0;
	private String order = "hot";
	
	/** Used when the framework rebuilds the page; onCreateView then reads the filters back from the arguments. */
	public PlaceListFragment() {
	}

	/**
	 * The constructor stores the filters only (also as arguments); nothing is loaded until
	 * onCreateView triggers a header refresh.
	 */
	public PlaceListFragment(Context context,TagInfo tag,int ageMin,int ageMax,String order) {
		this.context = context;
		this.tag = tag;
		this.ageMax = ageMax;
		this.ageMin = ageMin;
		this.order = order;
		Bundle args = new Bundle();
		args.putSerializable("tag", tag);
		args.putInt("age_min", ageMin);
		args.putInt("age_max", ageMax);
		args.putString("order", order);
		setArguments(args);
	}
	
	/**
	 * Needs onCreateView to have run, because refreshView is only assigned there. The new filters
	 * take effect on the header refresh, which also restarts at page 1.
	 */
	public void updateParams(TagInfo tag,int ageMin,int ageMax,String order){
		this.tag = tag;
		this.ageMax = ageMax;
		this.ageMin = ageMin;
		this.order = order;
		refreshView.startHeaderRefresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This path relies on the arguments bundle written by the five-argument constructor; if an
		// age key is missing, getInt falls back to 0.
		if (context == null) {
			context = getActivity();
			tag = (TagInfo) getArguments().getSerializable("tag");
			ageMin = getArguments().getInt("age_min");
			ageMax = getArguments().getInt("age_max");
			order = getArguments().getString("order");
		}
		
		places = new ArrayList();
		// A new adapter is built each time the view is built, so the list only shows items from
		// loads made after this point.
		adapter = new PlaceListAdapter2(context);
		
		View view = inflater.inflate(R.layout.common_list, container,false);
		noDataView = view.findViewById(R.id.container_no_data);
		noNetworkView = view.findViewById(R.id.container_no_network);
		noDataView.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);
		refreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The first load goes through the refresh view, just as updateParams and the empty-state
		// views do, rather than through a direct call to loadData.
		refreshView.startHeaderRefresh();
		return view;
	}
	
	/**
	 * Reads response_params.place_list into LocationBean items. A missing text field becomes ""
	 * and a missing reference_price becomes 0. Items are appended to the adapter, not swapped in,
	 * because a header refresh has already cleared it. For example, if the adapter holds 10 rows
	 * and the page is empty, the result is NO_MORE_DATA; with 0 rows it is NO_DATA.
	 */
	public LoadState parsePlaces(String content){
		List items = new ArrayList();
		try {
			JSONObject result = new JSONObject(content);
			JSONObject object = result.getJSONObject("response_params");
			
			JSONArray array = object.getJSONArray("place_list");
			for (int i = 0; i < array.length(); i++) {
				LocationBean lbean = new LocationBean();
				JSONObject lobject = array.getJSONObject(i);
				lbean.id = JsonUtils.optString(lobject, "id", "");
				lbean.cover = JsonUtils.optString(lobject, "cover", "");
				lbean.title = JsonUtils.optString(lobject, "title", "");
				lbean.circle = JsonUtils.optString(lobject, "circle", "");
				lbean.ticketNum = JsonUtils.optString(lobject, "ticket_num", "");
				lbean.referencePrice = JsonUtils.optDouble(lobject, "reference_price", 0);
				items.add(lbean);
			}
		} catch (JSONException e) {
			
			// A parse error is not reported as ERROR. Any elements read before the error are still
			// added, and the state is chosen from the item count below.
			e.printStackTrace();
		}
		LoadState state;
		if(items.size()>0){
			adapter.addAll(items);
			state = LoadState.OK;
		}else{
			if(adapter.getCount()>0){
				state = LoadState.NO_MORE_DATA;
			}else{
				state = LoadState.NO_DATA;
			}
		}
		return state;
	}
	
	public void loadData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", page);
			// Each request asks for 10 items.
			jsonObject.put("page_num", 10);
			jsonObject.put("type", "place");
			// Only for the "close" order are the stored longitude and latitude sent, as addr_x and
			// addr_y; each falls back to "0" if not stored.
			if("close".equals(order)){
				jsonObject.put("addr_x", ParamTable.getString(getActivity(), ParamKey.lontitude, "0"));
				jsonObject.put("addr_y", ParamTable.getString(getActivity(), ParamKey.latitude, "0"));
			}
			jsonObject.put("age_min", ageMin);
			jsonObject.put("age_max", ageMax);
			jsonObject.put("order", order);
			jsonObject.put("id", tag.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply goes to a new PlaceListCallback, which calls parsePlaces and then
		// handleRequestError.
		ApiClient.getInstance().postJson(getActivity(), "http://wft.mivara.com/tag/index", jsonObject, new PlaceListCallback(this));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The page is reset and the adapter cleared before the request. An empty first page then
		// finds an adapter count of 0 and yields NO_DATA rather than NO_MORE_DATA.
		page = 1;
		adapter.clear();
		loadData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is advanced before the request is sent and is rolled back on failure, so a
		// failed pull-up retries that page on the next try.
		page++;
		loadData();
	}
	
	@Override
	protected void handleRequestError(LoadState state, int statusCode) {
		super.handleRequestError(state, statusCode);
		if(LoadState.ERROR == state){
			if(page>1){
				page--;
			}
			noNetworkView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}else if(LoadState.NO_DATA == state){
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}else if(LoadState.NO_MORE_DATA == state){
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}else if(LoadState.OK == state){
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Only the OK branch also makes the refresh view itself visible.
			refreshView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}else if(LoadState.LOADING == state){
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on the adapter holding the LocationBean items that parsePlaces adds.
		LocationBean location = (LocationBean) adapter.getItem(position);
		ActivityNavigator.startPlaceDetail(context, location.id);
	}

	@Override
	public void onClick(View view) {
		// Both empty-state views retry with a full header refresh, which starts again from page 1.
		switch (view.getId()) {
		case R.id.container_no_data:
		case R.id.container_no_network:
			refreshView.startHeaderRefresh();
			break;

		default:
			break;
		}
	}
}
