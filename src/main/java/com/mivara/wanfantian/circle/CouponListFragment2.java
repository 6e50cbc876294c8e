/*
 * Lists the user's coupon orders for one of four tabs chosen by the "tab" argument: 0, 1 and 2
 * each hit their own mylist endpoint, and any other value hits mylist/back. Each header refresh
 * clears the adapter and posts the uid. parseCouponResponse turns the response_params array into
 * CouponItem3 rows whose description, count and price text depend on the tab, and
 * handleRequestError switches between the list, empty and offline views. Taps open a confirm, QR,
 * order-detail or coupon-detail screen depending on tab and order type, and set needRefresh so the
 * list reloads once in onResume.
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
import com.mivara.wanfantian.activity.ConfirmActivity1;
import com.mivara.wanfantian.activity.CouponDetailActivity;
import com.mivara.wanfantian.activity.CouponQrcodeDetail;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.adapter.OrderListAdapter;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.CouponItem3;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.OrderInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes" })
public class CouponListFragment2 extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, OrderListAdapter.OnOrderActionListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView;
	private View noDataView;
	private View noNetworkView;

	private PullToRefreshView refreshView;

	// Read in onActivityCreated from the arguments; it selects the endpoint, the parsed fields and
	// the click behavior.
	private int tabIndex;

	private OrderListAdapter adapter;

	// The tab index travels in the arguments under "tab", which onActivityCreated reads back.
	public static Fragment newInstance(int tabIndex) {
		Fragment fragment = new CouponListFragment2();
		Bundle bundle = new Bundle();
		bundle.putInt("tab", tabIndex);
		fragment.setArguments(bundle);
		return fragment;
	}

	// Set just before leaving for another screen from a row tap or the confirm flow; onResume
	// consumes it to reload once.
	private boolean needRefresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null, false);
		this.noDataView = view.findViewById(R.id.container_no_data);
		this.noNetworkView = view.findViewById(R.id.container_no_network);
		this.refreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		this.refreshView.setFootEndber(false);
		this.refreshView.setOnHeaderRefreshListener(this);
		this.listView = (ListView) view.findViewById(R.id.listView1);
		this.listView.setOnItemClickListener(this);
		
		this.noNetworkView.setOnClickListener(this);
		this.noDataView.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires a fragment built through newInstance, because without arguments getArguments
		// returns null and this throws.
		tabIndex = getArguments().getInt("tab");
		this.adapter = new OrderListAdapter(getActivity(), tabIndex, this);
		this.listView.setAdapter(this.adapter);
		this.refreshView.headerRefreshing();
	}

	// Posts only the uid. The endpoint is chosen by tabIndex, and any tab other than 0, 1 or 2
	// falls through to mylist/back.
	private void loadData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", ParamTable.getString(getActivity(), ParamTable.ParamKey.UID, "0"));
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		String urlString = "";
		if (tabIndex == 0) {
			urlString = "http://api.example/" + "coupon/mylist/wait";
		} else if (tabIndex == 1) {
			urlString = "http://api.example/" + "coupon/mylist/paid";
		} else if (tabIndex == 2) {
			urlString = "http://api.example/" + "coupon/mylist/use";
		} else {
			urlString = "http://api.example/" + "coupon/mylist/back";
		}
		ApiClient.getInstance().postJson(getActivity(), urlString, jsonObject, new GenericListHandler(this));
	}

	// Fields are read with strict getters, so one entry missing a required key throws
	// JSONException. Because rows are added only after the loop, that discards the whole page and
	// yields NO_MORE_DATA or NO_DATA depending on whether the adapter already has rows.
	protected LoadState parseCouponResponse(String result) {
		List<CouponItem3> couponList = new ArrayList<CouponItem3>();
		LoadState state = null;
		try {
			JSONObject json = new JSONObject(result);
			JSONArray rArray = json.getJSONArray("response_params");
			int number = rArray.length();
			for (int i = 0; i < number; i++) {
				CouponItem3 item = new CouponItem3();
				JSONObject object = rArray.getJSONObject(i);
				item.setCouponId(object.getString("coupon_id"));
				item.setTitle(object.getString("title"));
				item.setImg(object.getString("img"));
				item.setRid(object.getString("rid"));
				// tag is true only for the exact string "1".
				item.setTag("1".equals(object.getString("tag")));
				item.setPhone(object.getString("phone"));
				item.setName(object.getString("name"));
				// order_type defaults to 1 when absent; type 2 changes the click and submit
				// behavior later.
				item.setOrderType(JsonUtils.optInt(object, "order_type", 1));
				if (tabIndex == 0) {
					// coupon_close is in seconds, so multiplying by 1000 gives the Date's
					// milliseconds, and %tF prints that date as year-month-day.
					item.setDescription(String.format("有效期 : %tF", new Date(object.getLong("coupon_close") * 1000)));
					int number1 = object.getInt("number");
					// A number of 3 gives "x3", and a price of 12.5 gives "￥12.5" below.
					item.setCountText(String.format("x%s", number1));
					item.setCount(number1);
					// Paid state is parsed only on tab 0, where pay_status "1" means true.
					item.setPaid("1".equals(object.getString("pay_status")));
					double price = object.getDouble("price");
					item.setPrice(price);
					item.setPriceText(String.format("￥%s", price));
				} else if (tabIndex == 1) {
					item.setDescription(String.format("使用截止时间 : %tF", new Date(object.getLong("coupon_close") * 1000)));
					int number1 = object.getInt("number");
					item.setCountText(String.format("x%s", number1));
					item.setCount(number1);
					double price = object.getDouble("price");
					item.setPrice(price);
					item.setPriceText(String.format("￥%s", price));
				} else if (tabIndex == 2) {
					item.setDescription(String.format("使用时间 : %tF", new Date(object.getLong("use_dateline") * 1000)));
					int number1 = object.getInt("number");
					item.setCountText(String.format("x%s", number1));
					item.setCount(number1);
					// The used count exists only on tab 2.
					item.setUsedCount(object.getInt("use_number"));
					double price = object.getDouble("price");
					item.setPrice(price);
					item.setPriceText(String.format("￥%s", price));
				} else {
					// This tab has no count or price text; the description holds the count and
					// count times price, so 2 at 12.5 shows a total of 25.0.
					int number1 = object.getInt("number");
					double price = object.getDouble("price");
					item.setCount(number1);
					item.setPrice(price);
					item.setDescription(String.format("数量 : %1$s 总价 ：￥%2$s", number1, price * number1));
					// status 0 picks the first fixed label and any other value picks the second.
					if (object.getInt("status") == 0) {
						item.setStatusText("退订中");
					} else {
						item.setStatusText("已退订");
					}

				}
				couponList.add(item);
			}
			if (couponList.size() > 0) {
				this.adapter.addAll(couponList);
				state = LoadState.OK;
			} else {
				if (this.adapter.getCount() > 0) {
					state = LoadState.NO_MORE_DATA;
				} else {
					state = LoadState.NO_DATA;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (this.adapter.getCount() > 0) {
				state = LoadState.NO_MORE_DATA;
			} else {
				state = LoadState.NO_DATA;
			}
		}
		return state;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads once after returning from a screen opened by a tap, then clears the flag so
		// later resumes do not reload again.
		if (needRefresh) {
			refreshView.headerRefreshing();
			needRefresh = false;
		}
		
	}

	@Override
	protected void handleRequestError(LoadState state, int statusCode) {
		super.handleRequestError(state, statusCode);

		if (LoadState.ERROR == state) {
			this.noNetworkView.setVisibility(View.VISIBLE);
			this.noDataView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == state) {
			this.noDataView.setVisibility(View.VISIBLE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == state) {
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == state) {
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == state) {
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAction(int actionId, View view) {
		// actionId is treated as the adapter position of the row whose submit button was pressed.
		if (view != null && view.getId() == R.id.btn_submit) {
			if (tabIndex == 0) {
				openConfirmOrder(actionId);
			} if (tabIndex == 2) {
				Intent intent = new Intent();
				CouponItem3 item = (CouponItem3) adapter.getItem(actionId);
				// Only logged-in users with an order type of 2 reach the comment screen;
				// logged-out users are sent to LoginActivity.
				if (ParamTable.getBoolean(getActivity(), ParamTable.ParamKey.islogin, false)) {
					if (item.getOrderType() == 2) {
						ActivityNavigator.startCommentStand(getActivity(), item.getCouponId(), 2, -1, item.getTitle(), item.getImg());
					}
				} else {
					intent.setClass(getActivity(), LoginActivity.class);  
                    startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The adapter is cleared before each load because parseCouponResponse appends rows.
		this.adapter.clear();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView parentView, View view, int position, long id) {
		// Tab 0 rows go to the confirm flow; every other tab marks the list for reload before
		// navigating.
		if (tabIndex == 0) {
			openConfirmOrder(position);
		} else {
			needRefresh = true;
			Intent intent = new Intent();
			CouponItem3 item = (CouponItem3) adapter.getItem(position);
			if (tabIndex == 1) {
				intent.setClass(getActivity(), CouponQrcodeDetail.class);
				intent.putExtra("couponid", item.getCouponId());
				intent.putExtra("orderid", item.getRid());
				startActivity(intent);
			} else {
				// Order type 2 opens the order detail through ActivityNavigator; other types open
				// CouponDetailActivity with the coupon id, rid and buttontype 0.
				if (item.getOrderType() == 2) {
					ActivityNavigator.startOrderDetail(getActivity(), item.getCouponId(), item.getRid(), false);
				} else {
					intent.setClass(getActivity(), CouponDetailActivity.class);
					intent.putExtra("id", item.getCouponId());
					intent.putExtra("rid", item.getRid());
					intent.putExtra("buttontype", 0);
					startActivity(intent);
				}
			}
		}
	}
	
	// Copies the row into an OrderInfo for ConfirmActivity1, using rid as the order id. The price
	// text is "￥" plus the double, so 12.5 gives "￥12.5". It also sets needRefresh so the list
	// reloads on return.
	public void openConfirmOrder(int position) {
		needRefresh = true;
		Intent intent = new Intent();
		CouponItem3 item = (CouponItem3) adapter.getItem(position);
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setOrderId(item.getRid());
		CouponItem2 couponItem2 = new CouponItem2();
		couponItem2.setTitle(item.getTitle());
		couponItem2.setPrice(item.getPrice());
		couponItem2.setPriceText(String.format("%s", "￥" + item.getPrice()));
		orderInfo.setCoupon(couponItem2);
		orderInfo.setCount(item.getCount());
		orderInfo.setName(item.getName());
		orderInfo.setPhone(item.getPhone());
		intent.putExtra("orderinfo", orderInfo);
		intent.setClass(getActivity(), ConfirmActivity1.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.container_no_data:
			case R.id.container_no_network: {
				// Tapping the empty or offline view retries by starting a fresh header refresh.
				this.refreshView.headerRefreshing();
			}
			break;
		}
	}
}
