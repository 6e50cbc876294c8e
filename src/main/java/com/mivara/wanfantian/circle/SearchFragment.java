/*
 * Runs a keyword search for one of three result kinds, chosen by the "tab" argument: 0 for
 * coupons, 1 for places and 2 for activities. onActivityCreated reads the arguments, creates only
 * the matching adapter and starts a header refresh. Header and footer refreshes set page and call
 * loadData, whose SearchResponseHandler feeds parseResponse and then handleRequestError. Every
 * method that touches an adapter branches on tab, so only the adapter for the current tab is ever
 * created or used. Results are appended ten per page, and the views switch between the list,
 * no-data and no-network states.
 */
package com.mivara.wanfantian.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CouponListAdapter;
import com.mivara.wanfantian.adapter.PlaceListAdapter2;
import com.mivara.wanfantian.adapter.TopicAdapter;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.Coupon;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.LocationBean;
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

public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
                                                            PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	private View noDataView, noNetworkView;

	private CouponListAdapter couponAdapter = null;
	private PlaceListAdapter2 locationAdapter = null;
	private TopicAdapter activityAdapter = null;
	private String keyword = null;
	/**
	 * Read from the arguments in onActivityCreated. A value other than 0, 1 or 2 leaves every
	 * adapter null and the list without an adapter.
	 */
	private int tab;

	/**
	 * loadData is reached only after page is set to 1 or incremented, so the starting 0 is never
	 * sent.
	 */
	private int page = 0;

	/**
	 * The tab and keyword live in the arguments, so they survive when the framework recreates the
	 * fragment. They are read in onActivityCreated, not in onCreateView.
	 */
	public static Fragment newInstance(int tab, String key) {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putString("key", key);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_list, null, false);

		noDataView = rootView.findViewById(R.id.container_no_data);
		noNetworkView = rootView.findViewById(R.id.container_no_network);

		pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);

		noNetworkView.setOnClickListener(this);
		noDataView.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Does nothing until onCreateView has assigned the pull view, so callers may call it before
	 * the view exists.
	 */
	public void refresh() {
		if (pullToRefreshView != null)
			pullToRefreshView.headerRefreshing();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tab = getArguments().getInt("tab");
		keyword = getArguments().getString("key");

		// The adapter must exist before the refresh below, because onHeaderRefresh clears the
		// adapter for the current tab.
		if (tab == 0) {
			couponAdapter = new CouponListAdapter(getActivity());
			listView.setAdapter(couponAdapter);
		} else if (tab == 1) {
			locationAdapter = new PlaceListAdapter2(getActivity());
			listView.setAdapter(locationAdapter);
		} else if (tab == 2) {
			activityAdapter = new TopicAdapter(getActivity());
			listView.setAdapter(activityAdapter);
		}

		pullToRefreshView.headerRefreshing();
	}

	private void loadData() {
		JSONObject params = new JSONObject();
		try {
			// A tab outside 0 to 2 sends no type.
			if (tab == 0)
				params.put("type", "coupon");
			else if (tab == 1)
				params.put("type", "location");
			else if (tab == 2)
				params.put("type", "activity");

			params.put("word", keyword);
			params.put("page", page);
			params.put("page_num", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.getInstance().postJson(getActivity(), "http://api.example/search/index", params, new SearchResponseHandler(
				SearchFragment.this));
	}

	/**
	 * Here "response_params" is a JSON array, not an object. Each tab reads its own fields into
	 * its own bean and adds rows only after the whole array has been read. A failure partway
	 * therefore adds nothing and falls to the catch, which returns NO_MORE_DATA if rows are
	 * already shown and NO_DATA otherwise. Example: on tab 1 with 10 places shown, an empty array
	 * returns NO_MORE_DATA. A tab outside 0 to 2 returns OK without touching any adapter.
	 */
	protected LoadState parseResponse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			JSONArray array = json.getJSONArray("response_params");

			if (tab == 0) {
				List<Coupon> list = new ArrayList<Coupon>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						Coupon coupon = new Coupon();
						JSONObject obj = array.getJSONObject(i);

						coupon.id = JsonUtils.optString(obj, "id", "");
						coupon.cover = JsonUtils.optString(obj, "cover", "");
						coupon.title = JsonUtils.optString(obj, "title", "");
						coupon.price = JsonUtils.optDouble(obj, "price", 0.0d);
						coupon.oldPrice = JsonUtils.optDouble(obj, "old_price", 0.0d);
						// the server sends seconds
						coupon.endTime = JsonUtils.optLong(obj, "end_time", 0l) * 1000l;
						coupon.ticketNum = JsonUtils.optInt(obj, "ticket_num", 0);

						list.add(coupon);
					}
				}

				if (list.size() > 0) {
					couponAdapter.addAll(list);
					return LoadState.OK;
				} else if (couponAdapter.getCount() > 0) {
					return LoadState.NO_MORE_DATA;
				} else {
					return LoadState.NO_DATA;
				}
			} else if (tab == 1) {
				List<LocationBean> list = new ArrayList<LocationBean>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						LocationBean place = new LocationBean();
						JSONObject obj = array.getJSONObject(i);

						place.id = JsonUtils.optString(obj, "id", "");
						place.cover = JsonUtils.optString(obj, "cover", "");
						place.title = JsonUtils.optString(obj, "title", "");
						place.circle = JsonUtils.optString(obj, "circle", "");
						// Places keep ticket_num as a string, while coupons read it as an int.
						place.ticketNum = JsonUtils.optString(obj, "ticket_num", "");
						place.referencePrice = JsonUtils.optDouble(obj, "reference_price", 0.0d);

						list.add(place);
					}
				}

				if (list.size() > 0) {
					locationAdapter.addAll(list);
					return LoadState.OK;
				} else if (locationAdapter.getCount() > 0) {
					return LoadState.NO_MORE_DATA;
				} else {
					return LoadState.NO_DATA;
				}
			} else if (tab == 2) {
				List<ActivityBean> list = new ArrayList<ActivityBean>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						ActivityBean bean = new ActivityBean();
						bean.id = JsonUtils.optString(obj, "id", "");
						bean.title = JsonUtils.optString(obj, "title", "");
						// The activity cover is read from the "img" key.
						bean.cover = JsonUtils.optString(obj, "img", "");

						list.add(bean);
					}
				}

				if (list.size() > 0) {
					activityAdapter.addAll(list);
					return LoadState.OK;
				} else if (activityAdapter.getCount() > 0) {
					return LoadState.NO_MORE_DATA;
				} else {
					return LoadState.NO_DATA;
				}
			}
		} catch (JSONException e) {
			if (tab == 0) {
				if (couponAdapter.getCount() > 0) {
					return LoadState.NO_MORE_DATA;
				} else {
					return LoadState.NO_DATA;
				}
			} else if (tab == 1) {
				if (locationAdapter.getCount() > 0) {
					return LoadState.NO_MORE_DATA;
				} else {
					return LoadState.NO_DATA;
				}
			} else if (tab == 2) {
				if (activityAdapter.getCount() > 0) {
					return LoadState.NO_MORE_DATA;
				} else {
					return LoadState.NO_DATA;
				}
			}
		}

		return LoadState.OK;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void handleRequestError(LoadState state, int stausCode) {
		super.handleRequestError(state, stausCode);

		if (LoadState.ERROR == state) {
			if (page > 1) {
				page--;
			}
			noNetworkView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == state) {
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == state) {
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);

			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == state) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);

			listView.setVisibility(View.VISIBLE);

			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == state) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting and clearing before the request means an empty first page reports NO_DATA, not
		// NO_MORE_DATA.
		page = 1;
		if (tab == 0) {
			couponAdapter.clear();
		} else if (tab == 1) {
			locationAdapter.clear();
		} else if (tab == 2) {
			activityAdapter.clear();
		}

		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each tab casts the row to its own bean type. Coupons and places open their detail
		// screens by id, and activities pass the whole bean.
		if (tab == 0) {
			Coupon coupon = (Coupon) couponAdapter.getItem(position);

			ActivityNavigator.startCouponDetail(getActivity(), coupon.id, 1, null);
		} else if (tab == 1) {
			LocationBean location = (LocationBean) locationAdapter.getItem(position);
			ActivityNavigator.startPlaceDetail(getActivity(), location.id);
		} else if (tab == 2) {
			ActivityBean topic = (ActivityBean) activityAdapter.getItem(position);
			ActivityNavigator.startTopicDetail(getActivity(), topic);
		}
	}

	@Override
	public void onClick(View v) {
		// Either empty-state view acts as a retry button by starting a header refresh.
		switch (v.getId()) {
			case R.id.container_no_data:
			case R.id.container_no_network: {
				pullToRefreshView.headerRefreshing();
				break;
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// If this request fails, handleRequestError undoes the increment.
		page++;
		loadData();
	}
}
