/*
 * Shows the coupon grab list. onActivityCreated first renders any cached response, then starts a
 * header refresh that calls requestCouponList. Its CouponListResponseHandler sends the body back
 * through parseCouponList and handleRequestError and stores it in DataCache. parseCouponList
 * refills the shared CouponAdapter with started items followed by upcoming ones, and records where
 * the upcoming block begins. The adapter runs countdowns between onResume and onPause and calls
 * onExpired when one ends, which schedules another refresh on the UI thread; the empty and
 * no-network views retry through the same header refresh.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CouponDetailExActivity;
import com.mivara.wanfantian.adapter.CouponAdapter;
import com.mivara.wanfantian.bean.BannerItem;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DataCache;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CouponAdapter.OnExpiredListener, PullToRefreshView.OnHeaderRefreshListener {
    PullToRefreshView refreshView; // 刷新入口
    private ListView listView;
    private View noDataView; // 无数据
    private View noNetworkView; // 无网络
    private CouponAdapter adapter;
    private BannerItem cachedBean = null;
    private Handler handler = new CouponListHandler(this);

    /**
     * Stops the adapter's countdown while the fragment is not in front; relies on onCreateView
     * having created the adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        adapter.stopCountdown();
    }

    /**
     * Restarts the countdown, which can reach onExpired and trigger a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.startCountdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_list_with_actionbar, null, false);
        listView = (ListView) v.findViewById(R.id.listView1);
        refreshView = (PullToRefreshView) v.findViewById(R.id.pullToRefreshView);
        ((TextView) v.findViewById(R.id.action_bar_title)).setText("抢票");
        listView.setOnItemClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setFootEndber(false);
        noDataView = v.findViewById(R.id.container_no_data);
        noNetworkView = v.findViewById(R.id.container_no_network);
        noDataView.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        adapter = new CouponAdapter(getActivity());
        adapter.setExpiredListener(this);
        listView.setAdapter(adapter);
        return v;
    }

    /**
     * 请求抢票列表数据
     */
    private void requestCouponList() {
        // The request sends empty params. The same empty object is passed to the response handler
        // so the cache is saved under the key that onActivityCreated reads back.
        JSONObject params = new JSONObject();
        String url = "http://app.example/coupon/list/index";
        ApiClient.getInstance().postJson(getActivity(), url, params, new CouponListResponseHandler(this,params));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 尝试加载缓存
        JSONObject params = new JSONObject();
        String url = "http://app.example/coupon/list/index";
        String jsonCache = DataCache.getInstance(getActivity()).loadCache(url, params);
        if (jsonCache != null) {
            LoadState loadState = parseCouponList(jsonCache);
            // The cached body is treated as a 200 response so the list shows immediately.
            handleRequestError(loadState, 200);
        }
        // Then starts a header refresh; its listener, set in onCreateView, is onHeaderRefresh,
        // which requests fresh data.
        refreshView.startHeaderRefresh();
    }

    /**
     * Turns a response body into adapter rows and returns the LoadState that handleRequestError
     * uses to pick the visible view. Items from "already" get type 1 and count down to endtime.
     * Items from "wait" get type 2 and count down to start_time. Both times are in seconds and are
     * scaled to milliseconds.
     */
    protected LoadState parseCouponList(String content) {
        LoadState loadState;
        List<CouponItem2> coupons;
        try {
            coupons = new ArrayList<CouponItem2>();
            // 解析
            JSONObject response = new JSONObject(content);
            JSONObject responseParams = response.getJSONObject("response_params");
            // The server time is in seconds; -1 means absent, and then the shared TimeCounter
            // keeps its previous clock.
            long currentTime = JsonUtils.optLong(responseParams, "time", -1L);
            if (currentTime != -1) {
                currentTime *= 1000;
                TimeCounter.getInstance().setCurrentTime(currentTime);
            }
            // Clearing happens after the response root parses. An exception before this line
            // leaves the old rows, and the catch reports NO_MORE_DATA; an exception after it
            // reports by what remains.
            adapter.clear();
            JSONArray arrayAlready = responseParams.getJSONArray("already");
            JSONObject object;
            CouponItem2 coupon;
            int len;
            len = arrayAlready.length();
            for (int i = 0; i < len; i++) {
                coupon = new CouponItem2();
                object = arrayAlready.getJSONObject(i);
                coupon.setSoldText(String.format("已售：%s", object.getString("buy")));
                coupon.setCouponId(object.getString("coupon_id"));
                coupon.setTargetTime(object.getLong("endtime") * 1000);
                coupon.setImageUrl(object.getString("img"));
                coupon.setOriginalPrice(String.format("￥%.2f", object.getDouble("originalprice")));
                coupon.setPrice(String.format("￥%.2f", object.getDouble("price")));
                coupon.setResidueText(String.format("剩余：%s", object.getString("residue")));
                coupon.setTitle(object.getString("title"));
                coupon.setCountdownText(formatCountdown(currentTime, coupon.getTargetTime()));
                // When residue is "0", the row shows the ended text instead of a countdown.
                coupon.setCountdownText((object.getString("residue").equals("0")) ? "已结束" : formatCountdown(currentTime, coupon.getTargetTime()));
                coupon.setType(1);
                coupons.add(coupon);
            }

            JSONArray arrayWaiting = responseParams.getJSONArray("wait");
            // Index where upcoming rows start, equal to the number of started rows. Example: 3
            // already, 2 wait gives 3; with no wait items it is 0.
            adapter.setUpcomingPosition((arrayWaiting.length() == 0) ? 0 : coupons.size());
            len = arrayWaiting.length();
            for (int i = 0; i < len; i++) {
                coupon = new CouponItem2();
                object = arrayWaiting.getJSONObject(i);
                coupon.setSoldText(String.format("已售：%s", object.getString("buy")));
                coupon.setCouponId(object.getString("coupon_id"));
                coupon.setTargetTime(object.getLong("start_time") * 1000);
                coupon.setImageUrl(object.getString("img"));
                coupon.setOriginalPrice(String.format("￥%.2f", object.getDouble("originalprice")));
                coupon.setPrice(String.format("￥%.2f", object.getDouble("price")));
                coupon.setResidueText(String.format("剩余：%s", object.getString("residue")));
                coupon.setTitle(object.getString("title"));
                coupon.setCountdownText(formatCountdown(currentTime, coupon.getTargetTime()));
                coupon.setType(2);
                coupons.add(coupon);
            }
            if (coupons.size() > 0) {
                loadState = LoadState.OK;
                adapter.addAll(coupons);
            } else {
                loadState = (adapter.getCount() > 0) ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadState = (adapter.getCount() > 0) ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
        }
        return loadState;
    }

    /**
     * Splits the millisecond gap into h:mm:ss, with hours unpadded and unbounded. Example:
     * 3,725,000 ms gives 1 h, (3,725,000 − 3,600,000)/60,000 = 2 min, 5,000/1000 = 5 s, so
     * "1:02:05". A past target gives "0:00:00".
     */
    private String formatCountdown(long currentTime, long expiredTime) {
        long countdown = expiredTime - currentTime;
        long hours = (countdown < 0) ? 0 : (countdown / (60 * 60 * 1000));
        long minutes = (countdown < 0) ? 0 : ((countdown - hours * 60 * 60 * 1000) / (60 * 1000));
        long seconds = (countdown < 0) ? 0 : ((countdown - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000);
        return String.format("%1$s:%2$02d:%3$02d", hours, minutes, seconds);
    }

    /**
     * 接口请求后，根据结果作出对应处理
     *
     * @param loadState  返回处理类型
     * @param statusCode 服务器返回码
     */
    @Override
    protected void handleRequestError(LoadState loadState, int statusCode) {
        // The base handling runs first. ERROR shows the no-network view, NO_DATA shows the no-data
        // view, and NO_MORE_DATA and OK show the list. Every state but LOADING also ends the
        // header and footer refresh animations.
        super.handleRequestError(loadState, statusCode);
        if (LoadState.ERROR == loadState) {
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_DATA == loadState) {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.NO_MORE_DATA == loadState) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.OK == loadState) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        } else if (LoadState.LOADING == loadState) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        cachedBean = null;// 清空上次的缓存数据
        requestCouponList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions shifted by the adapter's header rows are mapped back to item indexes before
        // lookup.
        CouponItem2 item = (CouponItem2) adapter.getItem(position - adapter.headerOffset(position));
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CouponDetailExActivity.class);
            // The extra key is spelled "coupnid".
            intent.putExtra("coupnid", item.getCouponId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.startHeaderRefresh();
                break;
        }
    }

    @Override
    public void onExpired() {
        // The adapter may call this off the main thread, so the refresh is posted to the UI
        // thread.
        getActivity().runOnUiThread(new RefreshRunnable(this));
    }
}
