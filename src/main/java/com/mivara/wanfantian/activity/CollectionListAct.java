/*
 * Shows the user's collected items as a paged list with pull-to-refresh. A header refresh resets
 * the page to 1, empties the adapter and posts a request for that page; a footer refresh posts a
 * request for the next page. parseResponse appends each parsed entry to the adapter and returns a
 * LoadState, and handleResult uses a state to choose which of the list, empty view or network view
 * is visible and to end both refresh animations. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, removes an entry or reloads everything when collections change on
 * other screens.
 */
package com.mivara.wanfantian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CollectListAdapter;
import com.mivara.wanfantian.bean.CollectBean;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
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

/**
 * 我的收藏
 */
public class CollectionListAct extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    public static final String TAG = CollectionListAct.class.getSimpleName();

    /**
     * 返回按钮
     */
    private View backButton = null;

    /**
     * 标题
     */
    private TextView titleView = null;

    /**
     * 数据为空时显示该视图
     */
    private View noDataView = null;

    /**
     * 结果网络连接不畅时显示该视图
     */
    private View noNetworkView = null;

    /**
     * 下拉刷新控件
     */
    private PullToRefreshView refreshView = null;

    /**
     * 列表视图
     */
    private ListView listView = null;

    private CollectListAdapter adapter = null;

    /**
     * 当前页码
     */
    private int page = 1;

    /**
     * Non-null only between registration in onCreate and onDestroy, where it is unregistered and
     * cleared so the unregister runs once.
     */
    private CollectionReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common);
        // onPreLoad builds the views and starts the first header refresh, so that load begins
        // before the receiver below is registered.
        onPreLoad();
        receiver = new CollectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivara.wanfantian.collect_removed");
        filter.addAction("com.mivara.wanfantian.collect_add");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(R.string.my_focous_text);
        noDataView = findViewById(R.id.container_no_data);
        noNetworkView = findViewById(R.id.container_no_network);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (ListView) findViewById(R.id.listView1);
        adapter = new CollectListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        noNetworkView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        // Triggers the initial load through the header-refresh path; both refresh listeners are
        // attached above, so they are in place before this call.
        refreshView.startHeaderRefresh();
    }

    @Override
    protected LoadState parseResponse(String response) {
        final List<CollectBean> list = new ArrayList<>();
        LoadState state = null;
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("response_params");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    CollectBean bean = new CollectBean();
                    bean.id = JsonUtils.optString(object, "id", "");
                    bean.type = JsonUtils.optString(object, "type", "");
                    bean.cover = JsonUtils.optString(object, "cover", "");
                    bean.title = JsonUtils.optString(object, "title", "");
                    bean.circle = JsonUtils.optString(object, "circle", "");
                    bean.couponNum = JsonUtils.optInt(object, "coupon_num", 0);
                    bean.referencePrice = JsonUtils.optDouble(object, "reference_price", 0d);
                    list.add(bean);
                }
            }

            if (list.size() > 0) {
                adapter.addAll(list);
                state = LoadState.OK;
            } else {
                if (adapter.getCount() > 0) {
                    state = LoadState.NO_MORE_DATA;
                } else {
                    state = LoadState.NO_DATA;
                }
            }
        } catch (JSONException e) {
            // A missing or malformed response_params is treated like an empty page rather than an
            // error, so the state depends only on whether the adapter already holds items.
            e.printStackTrace();
            if (adapter.getCount() > 0) {
                state = LoadState.NO_MORE_DATA;
            } else {
                state = LoadState.NO_DATA;
            }
        }
        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.startHeaderRefresh();
                break;
        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView v) {
        // Advanced before the request so loadCollections sends the following page number; after
        // the first page, for example, page becomes 2.
        page = page + 1;
        loadCollections();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView v) {
        page = 1;
        // Clearing before the request means the append in parseResponse yields only fresh data,
        // and an empty reply then counts as NO_DATA.
        adapter.clear();
        loadCollections();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CollectBean bean = (CollectBean) adapter.getItem(position);
        if (bean != null) {
            // Only an exact type of "shop" opens the place detail; every other type, including the
            // empty default from parsing, opens the organizer detail.
            if (bean.type.equals("shop")) {
                ActivityNavigator.startPlaceDetail(this, bean.id);
            } else {
                ActivityNavigator.startOrganizerDetail(this, bean.id);
            }
        }
    }

    @Override
    public void handleResult(LoadState state, int statusCode) {
        // Every terminal state ends both the header and the footer animation, since either kind of
        // refresh may have started the load; LOADING only switches the list on. NO_MORE_DATA also
        // shows a toast saying the end was reached.
        super.handleResult(state, statusCode);
        if (LoadState.ERROR == state) {
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();

        } else if (LoadState.NO_DATA == state) {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();

        } else if (LoadState.NO_MORE_DATA == state) {
            ToastUtil.showToast(CollectionListAct.this, R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();

        } else if (LoadState.OK == state) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();

        } else if (LoadState.LOADING == state) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the stored user id, or "0" when none is saved, with the current page; the reply goes
     * to a CollectionListResponseHandler bound to this activity.
     */
    private void loadCollections() {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            param.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this, "http://service.example/user/collect/index", param,
                new CollectionListResponseHandler(this));
    }

    /**
     * Keeps the list in step with collections added or removed on other screens.
     */
    class CollectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.mivara.wanfantian.collect_removed".equals(action)) {
                    String id = intent.getStringExtra("id");
                    String type = intent.getStringExtra("type");
                    // Removes the entry matching both type and id; if that empties the list, the
                    // empty-data view is shown with status 200, as if a load had returned nothing.
                    adapter.removeItem(type, id);
                    if (adapter.getCount() == 0) {
                        handleResult(LoadState.NO_DATA, 200);
                    }
                } else if ("com.mivara.wanfantian.collect_add".equals(action)) {
                    if (refreshView != null) {
                        // An addition reloads from page 1 instead of inserting locally; no item
                        // data is read from this broadcast.
                        refreshView.startHeaderRefresh();
                    }
                }
            }
        }
    }

}
