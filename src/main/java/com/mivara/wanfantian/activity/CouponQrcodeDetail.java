/*
 * Shows the redemption codes of one order together with its coupon details. onCreate reads the
 * order and coupon ids from the intent, then onPreLoad builds the views and starts a refresh;
 * onHeaderRefresh posts the order id as "rid". parseResponse fills a CouponDetail that is created
 * once and reused, hands it to the adapter, and replaces the adapter's rows with the codes from
 * "order_list" only when there is at least one. handleResult switches between the list, the
 * no-data view and the no-network view. requestBackPay separately posts the order number with a
 * password and leaves the reply to CouponRefundResponseHandler2.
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
import com.mivara.wanfantian.adapter.CouponQrcodeAdapter;
import com.mivara.wanfantian.bean.CouponCode;
import com.mivara.wanfantian.bean.CouponDetail;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponQrcodeDetail extends BaseActivity implements OnClickListener, OnItemClickListener, OnHeaderRefreshListener
{
    private View backButton = null;
    private TextView titleView = null;
    private ListView listView = null;
    private PullToRefreshView pullToRefreshView = null;
    private View noNetworkView = null;
    private View noDataView = null;

    /**
     * Set from the "orderid" extra; it is sent as "rid" when loading codes and as "order_sn" when
     * requesting a refund.
     */
    public String orderId = "";
    public String couponId = "";
    /**
     * Created on the first parse that reaches it and reused afterwards, with every field
     * overwritten on each load.
     */
    private CouponDetail couponDetail = null;
    
    CouponQrcodeAdapter qrcodeAdapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_qrcode_main);
        // Extras are read before onPreLoad because onPreLoad ends by starting a refresh, and the
        // load that follows sends orderId.
        readIntentExtras();
        onPreLoad();
    }
    
    public void readIntentExtras()
    {
        Intent intent = getIntent();
        // Without an intent, the ids keep their empty-string defaults; with an intent that lacks
        // an extra, getStringExtra yields null.
        if (intent != null)
        {
            orderId = intent.getStringExtra("orderid");
            couponId = intent.getStringExtra("couponid");
        }
    }
    
    @Override
    protected void onPreLoad()
    {
        super.onPreLoad();
        // The adapter is created before the list is wired, so setAdapter below has it and
        // parseResponse can hand the coupon to it.
        qrcodeAdapter = new CouponQrcodeAdapter(this);
        
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.action_bar_title);
        titleView.setText("待兑换验证码");
        
        listView = (ListView)findViewById(R.id.listView1);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        noNetworkView = findViewById(R.id.container_no_network);
        noDataView = findViewById(R.id.container_no_data);
        noNetworkView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(qrcodeAdapter);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setFootEndber(false);
        // Starting a refresh here performs the first load with the pull-to-refresh animation
        // shown.
        pullToRefreshView.refresh();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
            {
                finish();
                break;
            }
            case R.id.container_no_data:
            case R.id.container_no_network:
            {
                // Both empty views retry the load through the pull-to-refresh view.
                pullToRefreshView.refresh();
                break;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        loadQrcode();
    }
    
    protected void loadQrcode()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("rid", orderId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        super.postRequest("http://api.example/coupon/code", jsonObject);
    }

    @Override
    public void handleResult(LoadState result, final int what)
    {
        super.handleResult(result, what);
        // Every state except LOADING ends both refresh animations; ERROR and NO_DATA hide the list
        // behind the matching empty view.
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
            // Reached when a reload returns no codes while earlier codes are still listed; those
            // rows stay and the end-of-list toast is shown.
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
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected LoadState parseResponse(String response)
    {
        LoadState loadState;
        try
        {
            JSONObject rootObj = null;
            rootObj = new JSONObject(response);
            JSONObject responseParams = rootObj.getJSONObject("response_params");
            if (null == couponDetail)
            {
                couponDetail = new CouponDetail();
            }
            // Missing fields fall back to the defaults passed to JsonUtils: type defaults to 1,
            // and the rest default to 0 or the empty string.
            couponDetail.type = JsonUtils.optInt(responseParams, "type", 1);
            couponDetail.id = JsonUtils.optInt(responseParams, "id", 0);
            couponDetail.title = JsonUtils.optString(responseParams, "title", "");
            couponDetail.joinWay = JsonUtils.optString(responseParams, "attend_way", "");
            couponDetail.address = JsonUtils.optString(responseParams, "attend_address", "");
            // Server times are in seconds; multiplying by 1000 gives milliseconds, and an absent
            // time stays 0.
            couponDetail.validDate = JsonUtils.optLong(responseParams, "use_dateline", 0L) * 1000;
            couponDetail.validStart = JsonUtils.optLong(responseParams, "start_time", 0L) * 1000;
            couponDetail.validEnd = JsonUtils.optLong(responseParams, "end_time", 0L) * 1000;
            couponDetail.refundType = JsonUtils.optInt(responseParams, "refund_status", 0);
            couponDetail.refundTip = JsonUtils.optString(responseParams, "tips", "");
            couponDetail.phone = JsonUtils.optString(responseParams, "ask_phone", "");
            couponDetail.refundDesc = JsonUtils.optString(responseParams, "back_money", "");
            couponDetail.exchangeWay = JsonUtils.optString(responseParams, "order_method", "");
            // addr_x is taken as the longitude and addr_y as the latitude.
            couponDetail.longitude = JsonUtils.optDouble(responseParams, "addr_x", 0.0);
            couponDetail.latitude = JsonUtils.optDouble(responseParams, "addr_y", 0.0);
            qrcodeAdapter.setCoupon(couponDetail);
            // A missing "order_list" yields null, which leaves couponCodeList empty.
            JSONArray couponList = JsonUtils.optJSONArray(responseParams, "order_list", (JSONArray)null);
            List<CouponCode> couponCodeList = new ArrayList<CouponCode>();
            if (null != couponList && couponList.length() > 0)
            {
                for (int i = 0; i < couponList.length(); i++)
                {
                    JSONObject codeObj = couponList.getJSONObject(i);
                    CouponCode code = new CouponCode();
                    code.code = JsonUtils.optString(codeObj, "code", "");
                    code.status = JsonUtils.optInt(codeObj, "status", 0);
                    couponCodeList.add(code);
                }
            }
            
            // Rows are replaced only when the reply has codes; an empty reply keeps the old rows
            // and returns NO_MORE_DATA, or NO_DATA when nothing is listed.
            if (couponCodeList.size() > 0)
            {
                qrcodeAdapter.clear();
                qrcodeAdapter.addAll(couponCodeList);
                loadState = LoadState.OK;
            }
            else
            {
                loadState = qrcodeAdapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
            }
        }
        catch (Exception e)
        {
            // Any exception during parsing, including a missing "response_params", is judged by
            // the same rule; by then the coupon may already have been handed to the adapter if the
            // failure came while reading the codes.
            loadState = qrcodeAdapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
        }
        return loadState;
    }
    
    public void requestBackPay(String password)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("order_sn", orderId);
            jsonObject.put("password", password);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The loading indicator is shown before posting, and the password is given to
        // CouponRefundResponseHandler2 together with this activity.
        showLoading();
        ApiClient.getInstance().postJson(this, "https://api.example/pay/index/backpay", jsonObject, new CouponRefundResponseHandler2(this, password));
    }
}
