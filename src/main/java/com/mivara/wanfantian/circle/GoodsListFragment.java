/*
 * Shows a paged list of goods filtered by tag, age range and sort order, appending ten per page to
 * a CouponListAdapter. A header refresh resets page to 1 and clears the adapter, and a footer
 * refresh advances page; both then call loadData, which posts the filters with a
 * GoodsResponseHandler. That handler passes the reply to parseResponse, which fills the adapter
 * and returns a LoadState, and then passes that state to handleRequestError, which switches the
 * list, empty and no-network views and closes the refresh indicators. The filter fields are read
 * only when a request is built, so changing them affects the next load.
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
import com.mivara.wanfantian.adapter.CouponListAdapter;
import com.mivara.wanfantian.bean.Coupon;
import com.mivara.wanfantian.bean.LoadState;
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

public class GoodsListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	ListView listView = null;

	private View noDataView, noNetworkView;

	/**
	 * Last requested page, counted from 1. An ERROR reply above page 1 steps it back, so the next
	 * footer pull asks for the failed page again.
	 */
	int page = 1;
	CouponListAdapter goodsAdapter = null;

	/**
	 * Stays null when the no-argument constructor is used, and onCreateView takes that as the
	 * signal to restore the filters from the arguments.
	 */
	Context context = null;

	PullToRefreshView pullToRefreshView = null;

	private TagInfo category = null;
	private int ageMax = 100;
	private int ageMin = 0;
	private String order = "hot";

	/** Used when the framework rebuilds the page; onCreateView then reads the filters back from the arguments. */
	public GoodsListFragment() {
	}

	/**
	 * Parameters come through a constructor, and are also kept as arguments, so the framework can
	 * rebuild this fragment with them after it has been destroyed.
	 */
	public GoodsListFragment(Context ctx, TagInfo tagInfo, int ageMin, int ageMax, String order) {
		this.context = ctx;
		category = tagInfo;
		this.ageMax = ageMax;
		this.ageMin = ageMin;
		this.order = order;
		Bundle args = new Bundle();
		args.putSerializable("tag", tagInfo);
		args.putInt("age_min", ageMin);
		args.putInt("age_max", ageMax);
		args.putString("order", order);
		setArguments(args);
	}

	/**
	 * Must be called after onCreateView, because pullToRefreshView is assigned there. The new
	 * filters are not written into the arguments, so a rebuild by the framework goes back to the
	 * constructor's values.
	 */
	public void updateParams(TagInfo tagInfo, int ageMin, int ageMax, String order) {
		category = tagInfo;
		this.ageMax = ageMax;
		this.ageMin = ageMin;
		this.order = order;

		pullToRefreshView.headerRefreshing();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null context means the constructor with parameters did not run on this instance.
		// getInt yields 0 for a missing key.
		if (context == null) {
			context = getActivity();
			category = (TagInfo) getArguments().getSerializable("tag");
			ageMin = getArguments().getInt("age_min");
			ageMax = getArguments().getInt("age_max");
			order = getArguments().getString("order");
		}
		View rootView = inflater.inflate(R.layout.common_list, container, false);

		noDataView = rootView.findViewById(R.id.container_no_data);
		noNetworkView = rootView.findViewById(R.id.container_no_network);

		pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);

		noNetworkView.setOnClickListener(this);
		noDataView.setOnClickListener(this);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		listView = (ListView) rootView.findViewById(R.id.listView1);

		goodsAdapter = new CouponListAdapter(context);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(this);

		// Wiring the listeners and adapter first means the refresh started here can already reach
		// onHeaderRefresh and the adapter.
		pullToRefreshView.headerRefreshing();

		return rootView;
	}

	/**
	 * Rows are added to the adapter here, not by the caller. If parsing fails partway, the rows
	 * read before the failure are still added. Example: 3 rows give OK, 0 rows with 20 already
	 * shown give NO_MORE_DATA, and 0 rows on an empty adapter give NO_DATA.
	 */
	public LoadState parseResponse(String json) {
		List<Coupon> list = new ArrayList<Coupon>();
		try {
			JSONObject jstRoot = new JSONObject(json);
			JSONObject jstParam = jstRoot.getJSONObject("response_params");

			JSONArray jstList = jstParam.getJSONArray("good_list");
			for (int i = 0; i < jstList.length(); i++) {
				Coupon coupon = new Coupon();
				JSONObject obj = jstList.getJSONObject(i);

				coupon.id = JsonUtils.optString(obj, "id", "");
				coupon.cover = JsonUtils.optString(obj, "cover", "");
				coupon.title = JsonUtils.optString(obj, "name", "");

				coupon.price = JsonUtils.optDouble(obj, "price", 0.0d);
				coupon.oldPrice = JsonUtils.optDouble(obj, "old_price", 0.0d);
				// the server sends seconds
				coupon.endTime = JsonUtils.optLong(obj, "end_time", 0l) * 1000l;
				// The stock count is read from "have" here, while search results read
				// "ticket_num".
				coupon.ticketNum = JsonUtils.optInt(obj, "have", 0);

				list.add(coupon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			goodsAdapter.addAll(list);
			return LoadState.OK;
		} else if (goodsAdapter.getCount() > 0) {
			return LoadState.NO_MORE_DATA;
		} else {
			return LoadState.NO_DATA;
		}
	}

	/**
	 * Location values are stored as strings and default to "0" when none is saved. category must
	 * be non-null, because its id is sent. A JSONException only prints, and the request is still
	 * posted with the keys already added.
	 */
	public void loadData() {
		JSONObject params = new JSONObject();

		try {
			params.put("page", page);
			params.put("page_num", 10);
			params.put("type", "good");

			params.put("addr_x", ParamTable.getString(getActivity(), ParamKey.lontitude, "0"));

			params.put("addr_y", ParamTable.getString(getActivity(), ParamKey.latitude, "0"));

			params.put("age_min", ageMin);
			params.put("age_max", ageMax);
			params.put("order", order);
			params.put("id", category.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.getInstance().postJson(getActivity(), "http://api.example/tag/index", params, new GoodsResponseHandler(
				GoodsListFragment.this));
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before the request leaves getCount at 0 in parseResponse, so an empty first
		// page yields NO_DATA rather than NO_MORE_DATA.
		page = 1;
		goodsAdapter.clear();
		loadData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: a pull from page 2 requests 3; if that fails, handleRequestError returns page
		// to 2, so the next pull requests 3 again.
		page++;
		loadData();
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

			pullToRefreshView.setVisibility(View.VISIBLE);
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == state) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.container_no_data:
			case R.id.container_no_network: {
				pullToRefreshView.headerRefreshing();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Coupon coupon = (Coupon) goodsAdapter.getItem(position);

		if (coupon != null) {
			// Opens the coupon detail screen by id, with the same fixed arguments 1 and null that
			// SearchFragment uses for coupon rows.
			ActivityNavigator.startCouponDetail(context, coupon.id, 1, null);
		}
	}
}
