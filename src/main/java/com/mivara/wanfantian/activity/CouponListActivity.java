/*
 * Loads the coupon activities for the category id passed as "cid" and lists them, with running
 * ones first and upcoming ones after. parseResponse turns the reply into CouponItem2 rows: entries
 * from "already" get type 1 and count down to their end time, while entries from "wait" get type 2
 * and count down to their start time. The index where upcoming rows begin is given to the adapter.
 * handleResult switches between the list, the no-data view and the no-network view and ends the
 * refresh animations. Pulling down clears the adapter and loads again, and tapping a row opens
 * CouponDetailActivity with its coupon id.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CouponAdapter;
import com.mivara.wanfantian.bean.BannerItem;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 *
 */

public class CouponListActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnHeaderRefreshListener
{
    private ListView            listView;
    private CouponAdapter       adapter;
    private PullToRefreshView   pullToRefreshView;
    private View                noNetworkView;
    private View                noDataView;

    private String              couponCid;
    private BannerItem          couponPage = null;

    /**
     * Stopping the adapter's countdown while paused keeps it from ticking in the background;
     * onResume starts it again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        adapter.stopCountdown();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adapter.startCountdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_with_actionbar);
        // The category id read here is sent with every load, including refreshes.
        couponCid = getIntent().getStringExtra("cid");
        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(new CouponListBackListener(this));
        back.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView1);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        ((TextView) findViewById(R.id.action_bar_title)).setText(getIntent().getStringExtra("action_bar_title"));
        listView.setOnItemClickListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setFootEndber(false);
        noDataView = findViewById(R.id.container_no_data);
        noNetworkView = findViewById(R.id.container_no_network);
        noDataView.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        // The first load runs straight from onCreate; later loads come from the pull-down refresh.
        loadCouponList();
    }

    private void loadCouponList()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cid", couponCid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        super.postRequest("http://api.example/coupon/home/activity", jsonObject);
    }

    @Override
    protected LoadState parseResponse(String responseStr)
    {
        LoadState loadState;
        List<CouponItem2> couponList = new ArrayList<CouponItem2>();
        // One timestamp is taken for the whole response, so every countdown is measured from the
        // same instant.
        long currentTime = System.currentTimeMillis();
        try
        {
            JSONObject response = new JSONObject(responseStr);
            JSONObject responseParmas = response.getJSONObject("response_params");
            JSONArray hotActivities = responseParmas.getJSONArray("already");
            int len = hotActivities.length();
            for (int i = 0; i < len; i++)
            {
                CouponItem2 item = new CouponItem2();
                JSONObject jsonObject2 = hotActivities.getJSONObject(i);
                item.setSoldText(String.format("已售：%s", jsonObject2.getString("buy")));
                item.setCouponId(jsonObject2.getString("coupon_id"));
                // The server sends end times in seconds; multiplying by 1000 gives the
                // milliseconds that formatCountdown works in.
                item.setTime(jsonObject2.getLong("endtime") * 1000);
                item.setImageUrl(jsonObject2.getString("img"));
                item.setOriginalPriceText(String.format("￥%.2f", jsonObject2.getDouble("originalprice")));
                item.setPriceText(String.format("￥%.2f", jsonObject2.getDouble("price")));
                item.setResidueText(String.format("剩余：%s", jsonObject2.getString("residue")));
                item.setTag(jsonObject2.getString("tag"));
                item.setTitle(jsonObject2.getString("title"));
                item.setRemainingText(formatCountdown(currentTime, item.getTime()));
                // A residue of exactly "0" shows "已结束" instead of a countdown; any other value
                // keeps the countdown to the end time.
                item.setRemainingText(jsonObject2.getString("residue").equals("0") ? "已结束"
                        : formatCountdown(currentTime, item.getTime()));
                item.setType(1);
                couponList.add(item);
            }
            JSONArray upComing;
            upComing = responseParmas.getJSONArray("wait");
            // Upcoming rows start right after the running ones, so the index is the running count:
            // with 3 running and 2 upcoming it is 3, and with no upcoming rows it is 0.
            adapter.setUpcomingPosition(upComing.length() == 0 ? 0 : couponList.size());
            len = upComing.length();
            for (int i = 0; i < len; i++)
            {
                CouponItem2 item = new CouponItem2();
                JSONObject jsonObject2 = upComing.getJSONObject(i);
                item.setSoldText(String.format("已售：%s", jsonObject2.getString("buy")));
                item.setCouponId(jsonObject2.getString("coupon_id"));
                // Upcoming rows count down to their start time, also converted from seconds to
                // milliseconds.
                item.setTime(jsonObject2.getLong("starttime") * 1000);
                item.setImageUrl(jsonObject2.getString("img"));
                item.setOriginalPriceText(String.format("￥%.2f", jsonObject2.getDouble("originalprice")));
                item.setPriceText(String.format("￥%.2f", jsonObject2.getDouble("price")));
                item.setResidueText(String.format("剩余：%s", jsonObject2.getString("residue")));
                item.setTag(jsonObject2.getString("tag"));
                item.setTitle(jsonObject2.getString("title"));
                item.setRemainingText(formatCountdown(currentTime, item.getTime()));
                item.setType(2);
                couponList.add(item);
            }
            if (couponList.size() > 0)
            {
                adapter.addAll(couponList);
                loadState = LoadState.OK;
            }
            else
            {
                // An empty reply yields NO_MORE_DATA when rows are already shown and NO_DATA
                // otherwise; a refresh clears the adapter first, so an empty reply after a refresh
                // gives NO_DATA.
                loadState = adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A malformed reply is judged the same way, and rows parsed before the failure are
            // dropped because couponList is only added on success.
            loadState = adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
        }
        return loadState;
    }

    /**
     * Splits the milliseconds until time into days, hours, minutes and seconds by subtracting each
     * larger unit. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
     * "1天 1:01:01": hours are unpadded, while minutes and seconds are padded to two digits.
     */
    private String formatCountdown(long currentTime, long time)
    {
        long countdown = time - currentTime;
        long days = countdown / 86400000;
        long hours = (countdown - 1000 * days * 60 * 60 * 24) / 3600000;
        long mins = (countdown - 1000 * days * 60 * 60 * 24 - 3600000 * hours) / 60000;
        long secs = (countdown - 1000 * days * 60 * 60 * 24 - 3600000 * hours - 60000 * mins) / 1000;
        return String.format("%1$s天 %2$s:%3$02d:%4$02d", days, hours, mins, secs);
    }

    @Override
    public void handleResult(LoadState result, final int what)
    {
        super.handleResult(result, what);
        // Every state except LOADING ends both the header and footer refresh animations; ERROR and
        // NO_DATA hide the list behind the matching empty view.
        if (LoadState.ERROR == result)
        {
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
        }
        else if (LoadState.NO_DATA == result)
        {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
        }
        else if (LoadState.NO_MORE_DATA == result)
        {
            // NO_MORE_DATA keeps the existing rows visible and only adds the end-of-list toast.
            ToastUtil.showToast(this, R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
        }
        else if (LoadState.OK == result)
        {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
        }
        else if (LoadState.LOADING == result)
        {
            // LOADING shows the list and leaves any refresh animation running.
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        couponPage = null;
        // Clearing before reloading keeps the new reply from stacking on the old rows and makes an
        // empty reply count as NO_DATA.
        adapter.clear();
        loadCouponList();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        Intent intent = new Intent();
        intent.setClass(this, CouponDetailActivity.class);
        // The list position is mapped to an index into the adapter's data by subtracting
        // headerOffset for that position; the item found there must be a CouponItem2.
        Object object = adapter.getItem(arg2 - adapter.headerOffset(arg2));
        intent.putExtra("id", ((CouponItem2) object).getCouponId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.container_no_data:
            case R.id.container_no_network:
            {
                // Either empty view retries the load through the pull-to-refresh view.
                pullToRefreshView.refresh();
                break;
            }
        }
    }
}
