/*
 * Lists the places where one coupon can be used, closest data first as the server returns it, with
 * the coupon's title and price range in a list header. The coupon id, title and prices come from
 * the launching Intent in readIntent, which onCreate runs before onPreLoad because the header and
 * each request use them. A header refresh resets to page 1 and clears the list, while a footer
 * refresh asks for the next page of 10 with the stored location. parseResponse maps the result to
 * a LoadState that handleResult shows. Tapping a row opens that place's detail screen, and tapping
 * the empty or no-network view retries.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.PlaceListAdapter;
import com.mivara.wanfantian.bean.ConfirmItemBean;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPlaceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    /**
     * 下拉刷新控件
     */
    private PullToRefreshView refreshView;
    /**
     * 无网络时的视图
     */
    private View noNetworkView;
    /**
     * 无数据时的视图
     */
    private View noDataView;
    /**
     * 标题控件
     */
    private TextView titleText = null;
    /**
     * 返回按钮
     */
    private View backButton = null;
    /**
     * 列表的头部
     */
    private View headView = null;
    /**
     * 列表视图
     */
    private ListView listView = null;
    /**
     * 列表适配器
     */
    private PlaceListAdapter adapter = null;
    /**
     * 页数
     */
    private int page = 1;
    /**
     * 优惠券id
     */
	private String couponId = "";
	/**
	 * 优惠券名称
	 */
	private String couponTitle = null;
	/**
	 * 优惠券现在价格
	 */
	private double couponPrice = 0;
	/**
	 * 优惠券原来价格
	 */
	private double couponOldPrice = 0;
	
	/**
     * 加载布局
     */
    private LayoutInflater inflater = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		readIntent();
		onPreLoad();
	}
	/**
	 * 读取传过来的数据
	 */
	public void readIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			couponId = intent.getStringExtra("coupnid");
			couponPrice = intent.getDoubleExtra("COUPNPRICE", 0);
			couponOldPrice = intent.getDoubleExtra("COUPNOLDPRICE", 0);
			couponTitle = intent.getStringExtra("coupntitle");
		}
	}
    /**
     * 预处理
     * @see com.mivara.wanfantian.BaseActivity#onPreLoad()
     */
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		inflater = getLayoutInflater();
		// Inflated without a parent, and it must be added with addHeaderView before setAdapter, as
		// below. That header shifts every list position by one.
		headView = inflater.inflate(R.layout.place_head_view, null);
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText(R.string.all_place_title);
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        noDataView = findViewById(R.id.container_no_data);
        noNetworkView = findViewById(R.id.container_no_network);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (ListView) findViewById(R.id.listView1);
        adapter = new PlaceListAdapter(this);
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        TextView tvC = (TextView)headView.findViewById(R.id.tv_coun_title);
        tvC.setText(couponTitle);
        TextView tvP = (TextView)headView.findViewById(R.id.tv_price);
        // Two decimals on each side, so 9.9 and 20 show as "¥9.90-20.00". Both prices stay 0 when
        // the Intent did not carry them.
        tvP.setText(String.format("¥%.2f-%.2f", couponPrice, couponOldPrice));
        listView.setOnItemClickListener(this);
        // Both fallback views are clickable, so a tap on them starts a fresh header refresh.
        noNetworkView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        refreshView.autoRefresh();
	}
	/**
	 * (resume)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * (pause)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * (点击事件)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_back:
                finish();
            break;
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.autoRefresh();
            break;
		}

	}
    /**
     * (上拉加载更多)
     * @see com.mivara.wanfantian.widget.PullToRefreshView.OnFooterRefreshListener#onFooterRefresh(com.mivara.wanfantian.widget.PullToRefreshView)
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Unlike the circle list, a failed load does not step page back, so the next pull asks for
        // the page after it.
        page ++;
        loadShops();
    }
    /**
     * (header)
     * @see com.mivara.wanfantian.widget.PullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.mivara.wanfantian.widget.PullToRefreshView)
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Back to the first page with an empty adapter, so refreshed rows replace the old ones.
        page = 1;
        adapter.clear();
        loadShops();
    }
    /**
     * 加载商家列表
     */
    private void loadShops(){
    	// The location is read as the stored strings, falling back to "0". If couponId is null,
    	// org.json's put removes the "gid" key instead of sending a value.
    	JSONObject params = new JSONObject();
    	try {
            params.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
			params.put("page", page);
			params.put("gid", couponId);
			params.put("limit", 10);
			params.put("addr_x", ParamTable.getString(this, ParamTable.ParamKey.lontitude, "0"));
			params.put("addr_y", ParamTable.getString(this, ParamTable.ParamKey.latitude, "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// The request is sent even when building params threw, using whatever keys were added
    	// before the failure.
    	ApiClient.getInstance().postJson(this, "http://app.example/good/index/shop", 
    	        params, new AllPlaceResponseHandler(this));
    }
    /**
     * (parse data)
     * @see com.mivara.wanfantian.BaseActivity#parseResponse(java.lang.String)
     */
    @Override
    protected LoadState parseResponse(String responseBody) {
        // Rows are parsed only when the array exists and is non-empty. Any parsed row gives OK and
        // is appended to the adapter.
        LoadState loadState = LoadState.OK;
        List<ConfirmItemBean> list = new ArrayList<ConfirmItemBean>();
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            JSONArray jarray = jsonObject.getJSONArray("response_params");
            if (jarray != null && jarray.length() > 0) {
                for(int i=0; i<jarray.length(); i++){
                    JSONObject jobj = jarray.getJSONObject(i);
                    ConfirmItemBean bean = new ConfirmItemBean();
                    bean.shopName = JsonUtils.optString(jobj, "shop_name", "");
                    bean.shopId = JsonUtils.optString(jobj, "shop_id", "");
                    bean.circle = JsonUtils.optString(jobj, "circle", "");
                    bean.addrX = JsonUtils.optDouble(jobj, "addr_x", 0.0);
                    bean.addrY = JsonUtils.optDouble(jobj, "addr_y", 0.0);
                    list.add(bean);
                }
            }
            if(list.size() > 0){
                adapter.addAll(list);
                loadState = LoadState.OK;
            }else{
                loadState = adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
            }
        } catch (JSONException e) {
            // A parse failure is treated like an empty page, giving NO_MORE_DATA or NO_DATA rather
            // than ERROR. So the no-network view shows only when ERROR reaches handleResult from
            // outside this method.
            loadState = adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
        }
        return loadState;
    }
    /**
     * (处理加载结果)
     * @see com.mivara.wanfantian.BaseActivity#handleResult(com.mivara.wanfantian.bean.LoadState, int)
     */
    @Override
    public void handleResult(LoadState result, int page) {
        // The base class sees the result first, and then the views are switched.
        super.handleResult(result, page);
        if(LoadState.ERROR == result){
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }else if(LoadState.NO_DATA == result){
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }else if(LoadState.NO_MORE_DATA == result){
            ToastUtil.showToast(this, R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }else if(LoadState.OK == result){
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }else if(LoadState.LOADING == result){
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * (item点击事件)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position counts the header row added in onPreLoad, so one is subtracted to reach the
        // adapter index. For example, the first place is at position 1 and index 0.
        ConfirmItemBean bean = (ConfirmItemBean)adapter.getItem(position-1);
        if(bean != null){
            Intent intent = new Intent(this, PlaceDetailExActivity.class);
            intent.putExtra("place_id", bean.shopId);
            startActivity(intent);
        }
    }
}
