/*
 * Shows a paged search list in one of two modes set by resType: nearby places or coupons. The tab
 * index picks the sort type sent to the server, and on the for_me tab a logged-in user's id and
 * computed age are added. Header and footer pulls set the page and call loadList, whose reply
 * SearchResponseHandler2 feeds through parseList and then handleRequestError. parseList appends
 * items and sets the adapter's viewType, which onItemClick later reads to choose between a place
 * page and a coupon detail screen. setResType switches the mode and asks the refresh view to
 * reload.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CouponDetailActivity;
import com.mivara.wanfantian.adapter.OrderListAdapter;
import com.mivara.wanfantian.adapter.SearchListAdapter;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询列表
 */
public class SearchListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OrderListAdapter.OnOrderActionListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private ListView listView;
    private PullToRefreshView refreshView;
    private SearchListAdapter adapter; //-列表适配器
    private View noNetworkView; //-无网络 
    private View noDataView; //- 无数据
    private String resType = "location"; //-资源类型(location:附近商家 coupon:优惠券)--

    private int tabIndex; // - 选中态索引(距离/推荐/排行)--
    /**
     * Defaults to 0. onHeaderRefresh sets it to 1, onFooterRefresh counts up from whatever it
     * holds, and only ERROR steps it back, never below 1.
     */
    private int page;

    /**
     * Stores the tab under the "tab" key, which onActivityCreated reads back.
     */
    public static Fragment newInstance(int tabIndex) {
        SearchListFragment orderFragment = new SearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tabIndex);
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_list, null, false);
        noDataView = v.findViewById(R.id.container_no_data);
        noNetworkView = v.findViewById(R.id.container_no_network);
        refreshView = (PullToRefreshView) v.findViewById(R.id.pullToRefreshView);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setHeadEndber(false);
        listView = (ListView) v.findViewById(R.id.listView1);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.search_list_divider));
        listView.setOnItemClickListener(this);
        noNetworkView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on arguments set by newInstance; without them getArguments() returns null here.
        tabIndex = getArguments().getInt("tab");
        adapter = new SearchListAdapter(getActivity());
        listView.setAdapter(adapter);
        refreshView.startRefresh();


    }

    /**
     * The null check covers calls made before onCreateView, such as setResType on a fresh
     * fragment. In that case only the new resType is kept, and the first load uses it.
     */
    public void refresh() {
        if (refreshView != null)
            refreshView.startRefresh();
    }

    /**
     * - 加载查询列表
     */
    private void loadList() {
        // Tab 0 sorts by distance and tab 1 asks for for_me; every other index falls back to hot.
        String type;
        if (tabIndex == 0) {
            type = "distance";
        } else if (tabIndex == 1) {
            type = "for_me";
        } else {
            type = "hot";
        }

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("type", type);
            jobj.put("word", "");
            jobj.put("page", page);
            // addr_x carries the stored longitude and addr_y the latitude, both strings defaulting
            // to "0".
            jobj.put("addr_x", ParamTable.getString(getActivity(), ParamTable.ParamKey.lontitude, "0"));
            jobj.put("addr_y", ParamTable.getString(getActivity(), ParamTable.ParamKey.latitude, "0"));
            jobj.put("res_type", resType);
            // uid and age are added only for the for_me type with the logged-in flag set; other
            // tabs send neither.
            if (type.equals("for_me") && ParamTable.getBoolean(getActivity(), ParamTable.ParamKey.islogin, false)) {
                jobj.put("uid", ParamTable.getString(getActivity(), ParamTable.ParamKey.UID, "0"));
                // Age is sent only when a birthday is stored, and that birthday must match
                // yyyy-MM-dd.
                if (!TextUtils.isEmpty(ParamTable.getString(getActivity(), ParamTable.ParamKey.ubirthday, ""))) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date birthday = sdf.parse(ParamTable.getString(getActivity(), ParamTable.ParamKey.ubirthday, ""));
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    Calendar now = Calendar.getInstance();
                    Calendar birth = Calendar.getInstance();
                    birth.setTime(birthday);
                    // Age is the year difference, less one if this year's birthday has not come
                    // yet. A difference of 34 with a birth month later than the current month
                    // gives 33; within the same month, the day of month decides.
                    int age = year - birth.get(Calendar.YEAR);
                    if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                            || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                            && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                        age--;
                    }
                    jobj.put("age", age);
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with the fields put so
            // far.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable birthday ends the load with NO_DATA and status 500, and no request is
            // sent.
            handleRequestError(LoadState.NO_DATA, 500);
            return;
        }
        // SearchResponseHandler2 routes the reply to parseList and handleRequestError on this
        // fragment.
        ApiClient.getInstance().postJson(getActivity(), "http://api.example/application/search", jobj, new SearchResponseHandler2(this));
    }


    /**
     * 解析查询列表
     */
    protected LoadState parseList(String json) {
        // Here response_params is an array of items. The result is OK when the page had items,
        // NO_MORE_DATA when it was empty but rows are shown, and NO_DATA when nothing is shown. A
        // JSONException maps the same way, so this parser never returns ERROR.
        LoadState retState = LoadState.ERROR;
        try {
            // Items reach the adapter only after the whole array parses, so one failing entry
            // discards the page.
            List<CouponItem2> items = new ArrayList<CouponItem2>();

            JSONArray jsonArray = new JSONObject(json).getJSONArray("response_params");
            CouponItem2 couponItem;
            JSONObject jsonObject;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                couponItem = new CouponItem2();
                // The coupon branch uses opt getters with defaults, so missing fields fill in
                // blanks instead of throwing.
                if (resType.equals("coupon")) {
                    couponItem.setImg(JsonUtils.optString(jsonObject, "img", ""));
                    couponItem.setId(JsonUtils.optString(jsonObject, "coupon_id", ""));
                    couponItem.setTitle(JsonUtils.optString(jsonObject, "title", ""));
                    couponItem.setBuy(JsonUtils.optString(jsonObject, "buy", (String) null));
                    couponItem.setResidue(JsonUtils.optString(jsonObject, "residue", ""));
                    // A price of 12.5 becomes "¥12.50"; a missing price shows "¥0.00".
                    couponItem.setPrice(String.format("¥%.2f", JsonUtils.optDouble(jsonObject, "price", 0.0)));
                    couponItem.setOriginalPrice(JsonUtils.optString(jsonObject, "originalprice", ""));
                    // Times arrive in seconds and are stored in milliseconds; missing values stay
                    // 0.
                    couponItem.setStartTime(JsonUtils.optLong(jsonObject, "start_time", 0L) * 1000L);
                    couponItem.setEndTime(JsonUtils.optLong(jsonObject, "endtime", 0L) * 1000L);
                    couponItem.setTag(JsonUtils.optString(jsonObject, "tag", ""));
                    // A discount of "8.5" becomes "8.5折"; a missing one leaves only "折".
                    couponItem.setDiscount(String.format("%s折", JsonUtils.optString(jsonObject, "discount", "")));
                    // viewType is set per item, so after a page it matches the last branch taken;
                    // an empty page keeps the previous value.
                    adapter.viewType = 1;
                    items.add(couponItem);

                } else {
                    // The place branch uses strict getters: any missing field throws
                    // JSONException, and the whole page falls to the catch below.
                    couponItem.setImg(jsonObject.getString("img"));
                    couponItem.setId(jsonObject.getString("shop_id"));
                    couponItem.setTitle(jsonObject.getString("title"));
                    couponItem.setPrice(String.format("¥%.2f", jsonObject.getDouble("price")));
                    couponItem.setEditorWord(jsonObject.getString("editor_word"));
                    // Only the exact string "1" marks the place as having a coupon.
                    couponItem.setCoupon(jsonObject.getString("is_coupon").equals("1"));
                    // The distance is divided by 1000 and shown with two decimals: 1234 becomes
                    // "1.23Km".
                    couponItem.setDistance(String.format("%.2fKm", jsonObject.getDouble("distance") / 1000));
                    adapter.viewType = 2;
                    items.add(couponItem);
                }
            }
            if (items.size() > 0) {
                adapter.addAll(items);
                retState = LoadState.OK;
            } else {
                if (adapter.getCount() > 0)
                    retState = LoadState.NO_MORE_DATA;
                else
                    retState = LoadState.NO_DATA;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (adapter.getCount() > 0)
                retState = LoadState.NO_MORE_DATA;
            else
                retState = LoadState.NO_DATA;
        }
        return retState;
    }

    @Override
    protected void handleRequestError(LoadState errorState, int statusCode) {
        super.handleRequestError(errorState, statusCode);
        // Only ERROR steps the page back. NO_MORE_DATA keeps the advanced page, so each further
        // footer pull asks for the next page number.
        if (LoadState.ERROR == errorState) {
            if (page > 1) {
                page--;
            }
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_DATA == errorState) {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_MORE_DATA == errorState) {
            ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.OK == errorState) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.LOADING == errorState) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAction(int type, View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // viewType 2 (places) opens the place page by shop id; any other value opens
        // CouponDetailActivity with the coupon id under "id".
        if (adapter.viewType == 2) {
            ActivityNavigator.startPlaceDetail(getActivity(), ((CouponItem2) adapter.getItem(position)).getId());
        } else {
            intent.setClass(getActivity(), CouponDetailActivity.class);
            intent.putExtra("id", ((CouponItem2) adapter.getItem(position)).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both empty-state views retry by restarting the refresh.
        switch (v.getId()) {
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.startRefresh();
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A failed footer load steps the page back, so the next pull-up asks for it again.
        page++;
        loadList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The adapter is emptied before the request because parseList only appends.
        adapter.clear();
        page = 1;
        loadList();
    }

    /***
     * - 资源点更改
     *
     * @param resType 资源类型
     */
    public void setResType(String resType) {
        // null is ignored. Any other value, even the current one, triggers refresh.
        if (resType != null) {
            this.resType = resType;
            refresh();
        }
    }

}
