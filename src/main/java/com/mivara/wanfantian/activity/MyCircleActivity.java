/*
 * Shows the logged-in user's circles page by page and keeps the list in step with join and quit
 * events from EventBus. onPreLoad wires the views and starts a header refresh. onHeaderRefresh
 * resets page to 1 and clears the adapter, onFooterRefresh advances page, and both then call
 * loadCircles. parseResponse appends CircleInfo rows and returns a LoadState. handleResult then
 * shows the list, the empty view or the no-network view, and steps page back on error.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CircleListAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.JoinCircleSuccessEvent;
import com.mivara.wanfantian.event.QuitCircieEvent;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CustomEventCalback,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View backButton = null;
	private TextView titleView = null;
	private PullToRefreshView refreshView;
	private View noNetworkView;
	private View noDataView;
	private ListView listView = null;
	private CircleListAdapter adapter = null;

    /**
     * One-based page number sent with each request; only the refresh handlers and the error
     * rollback in handleResult change it.
     */
    private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		onPreLoad();
		// Registered after onPreLoad so that adapter and refreshView exist before
		// onEventMainThread can use them; unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.action_bar_title);
        String uname = ParamTable.getString(this, ParamTable.ParamKey.username, "");
        // The title is the stored username followed by a fixed suffix; an empty name leaves just
        // the suffix.
        titleView.setText(String.format("%s的圈子", uname));

	    noDataView = findViewById(R.id.container_no_data);
		noNetworkView = findViewById(R.id.container_no_network);
        noNetworkView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new CircleListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

        refreshView.startHeaderRefresh();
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
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
        // Both placeholder views act as retry buttons that restart from page 1.
        case R.id.container_no_data:
		case R.id.container_no_network: {
			refreshView.startHeaderRefresh();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		CircleInfo item = (CircleInfo) adapter.getItem(position);
		if (null != item) {
			Intent intent = new Intent(this, CircleDetailActivity.class);
			intent.putExtra("cid", item.cid);
			startActivity(intent);
		}
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		switch (event.getEventType()) {
		// Type 2 carries a JoinCircleSuccessEvent. When markNewPost returns false for its circle
		// id, the whole list is reloaded from page 1.
		case 2: {
			JoinCircleSuccessEvent event2 = (JoinCircleSuccessEvent) event;
            if(!adapter.markNewPost(event2.mCid)){
                refreshView.startHeaderRefresh();
            }
		}
			break;
		// Type 6 removes the circle the user quit locally, without a request; if that empties the
		// adapter, the empty view is shown.
		case 6:
			QuitCircieEvent quitEvent = (QuitCircieEvent) event;
			adapter.removeById(quitEvent.mCid);
			if (adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page is advanced before the request; if the request fails, handleResult steps it back.
        page++;
        loadCircles();
    }

    private void loadCircles() {
        JSONObject jobj = new JSONObject();
        try {
            // Both to_uid and uid are the stored user id (default "0"), requested 10 per page.
            jobj.put("to_uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            jobj.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            jobj.put("page", page);
            jobj.put("pagenum", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this, "http://api.example/social/circle/index", jobj, new CircleListCallback(this));
    }

    @Override
    protected LoadState parseResponse(String response) {
        LoadState state = LoadState.OK;
        List<CircleInfo> items = new ArrayList<CircleInfo>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray array = json.getJSONArray("response_params");
            // getJSONArray throws when response_params is missing, which the catch below treats
            // like any other parse failure.
            for (int i = 0; i < array.length(); i++) {
                CircleInfo e = new CircleInfo();
                JSONObject temp = array.getJSONObject(i);
                e.img = JsonUtils.optString(temp, "img", "");
                e.cid = JsonUtils.optString(temp, "cid", "");
                e.name = JsonUtils.optString(temp, "c_name", "");
                e.memberCount = JsonUtils.optInt(temp, "c_member", 0);
                e.messageCount = JsonUtils.optInt(temp, "message_num", 0);
                // A missing is_join counts as 1; the other counts default to 0.
                e.isJoin = JsonUtils.optInt(temp, "is_join", 1);
                e.newPost = JsonUtils.optInt(temp, "new_post", 0);
                items.add(e);
            }
            if (items.size() > 0) {
                adapter.addAll(items);
                state = LoadState.OK;
            } else {
                state = (adapter.getCount() > 0 ? LoadState.NO_MORE_DATA
                        : LoadState.NO_DATA);
            }
        } catch (Exception e) {
            // A failure with rows already shown is reported as NO_MORE_DATA. Only a failure on an
            // empty list becomes ERROR, which shows the no-network view.
            state = (adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.ERROR);
        }
        return state;
    }

    @Override
    public void handleResult(LoadState state, int code) {
        super.handleResult(state, code);
        if (LoadState.ERROR == state) {
            // Undoes the footer's page++ so the next pull asks for the same page again. For
            // example, a failed page 3 leaves page at 2, and the retry requests 3; page 1 is never
            // lowered.
            if (page > 1) {
                page--;
            }
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.NO_DATA == state) {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.NO_MORE_DATA == state) {
            ToastUtil.showToast(this, R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.OK == state) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.LOADING == state) {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets paging and clears the adapter so that parseResponse judges the first page against
        // an empty list.
        page = 1;
        adapter.clear();
        loadCircles();
    }
}
