/*
 * Lists every circle in pages of 10 and lets the user open one. onCreate builds the views in
 * onPreLoad, and autoRefresh there starts the first header refresh, which resets paging and posts
 * a request. The response body is turned into rows and a LoadState by parseResponse, and
 * handleResult switches between the list, the no-data view and the no-network view. The page field
 * is shared by the refresh callbacks, the request and the error path. While the screen is alive it
 * is registered on EventBus, so join and quit events from elsewhere update each circle's joined
 * flag in the adapter.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CircleJoinAdapter;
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

public class AllCircleActivity extends BaseActivity implements AdapterView.OnItemClickListener, CustomEventCalback, PullToRefreshView.OnHeaderRefreshListener, 
                                                                           PullToRefreshView.OnFooterRefreshListener
{

     ListView listView = null;
     View noNetworkView = null;
     View noDataView = null;
     PullToRefreshView refreshView = null;
    CircleJoinAdapter adapter = null;
    
    /**
     * Starts at 0, but the first load comes from a header refresh, which sets it to 1 before any
     * request is built.
     */
    int page = 0;
     
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_circle_activity);
        onPreLoad();
        //注册到事件系统
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onPreLoad()
    {
        ImageButton backButton = (ImageButton) this.findViewById(R.id.btn_back);
        this.noDataView = this.findViewById(R.id.container_no_data);
        this.noNetworkView = this.findViewById(R.id.container_no_network);
        refreshView = (PullToRefreshView) this.findViewById(R.id.pullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (ListView) this.findViewById(R.id.listView1);
        
        TextView titleTextView = (TextView) this.findViewById(R.id.action_bar_title);
        titleTextView.setText("玩伴圈");
        
        adapter = new CircleJoinAdapter(this);
        listView.setAdapter(adapter);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new AllCircleBackClickListener(this));
        
        // 注册监听
        listView.setOnItemClickListener(this);
        
        // Fires the header-refresh path at once, so the first page loads without the user pulling
        // down.
        refreshView.autoRefresh();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //注销到事件系统
        EventBus.getDefault().unregister(this);
    }
    
    
    /**
     * Posts the current page number with a fixed page size of 10 and the stored user id, which
     * falls back to "0" when none is saved. A JSONException while building params is only printed,
     * so no request is sent in that case.
     */
    protected void loadCircles()
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
            params.put("page", page);
            params.put("pagenum", 10);
            ApiClient.getInstance().postJson(this, "http://app.example/social/circle/allcircle", params, new AllCircleResponseHandler(this));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected LoadState parseResponse(String responseBody)
    {
        // A page with rows gives OK. An empty page gives NO_MORE_DATA if earlier pages already
        // filled the adapter, and NO_DATA otherwise. A body that fails to parse, or has no
        // "response_params" array, gives ERROR.
        LoadState loadState = LoadState.OK;
        try
        {
            JSONObject jsonObject = new JSONObject(responseBody);
            JSONArray jsonArray = jsonObject.getJSONArray("response_params");
            List<CircleInfo> circleInfos = new ArrayList<CircleInfo>();
            for(int i = 0; i < jsonArray.length(); i++)
            {
                CircleInfo circleInfo = new CircleInfo();
                JSONObject circleObject = jsonArray.getJSONObject(i);
                circleInfo.img = JsonUtils.optString(circleObject, "img", "");
                circleInfo.cid = JsonUtils.optString(circleObject, "cid", "");
                circleInfo.name = JsonUtils.optString(circleObject, "c_name", "");
                circleInfo.memberCount = JsonUtils.optInt(circleObject, "c_member", 0);
                circleInfo.messageCount = JsonUtils.optInt(circleObject, "message_num", 0);
                circleInfo.isJoin = JsonUtils.optInt(circleObject, "is_join", 0);
                circleInfos.add(circleInfo);
            }
            
            // Rows are appended, so page 2 follows page 1. A header refresh clears the adapter
            // first, so refreshed data never doubles.
            if(circleInfos.size() > 0)
            {
                adapter.addAll(circleInfos);
            }
            
            if(circleInfos.size() > 0)
            {
                loadState = LoadState.OK;
            }
            else
            {
                loadState = adapter.getCount() > 0 ? LoadState.NO_MORE_DATA : LoadState.NO_DATA;
            }
        }
        catch ( JSONException e)
        {
            loadState = LoadState.ERROR;
        }
        
        return loadState;
    }
    
    /**
     * The page argument is not used. Paging is read from the field.
     */
    @Override
    public void handleResult(LoadState result, int page)
    {
        if(LoadState.ERROR == result)
        {
            // Steps back after a failed load past page 1 so the next footer pull asks for the same
            // page again. For example, a failure on page 3 leaves page at 2, and the next pull
            // requests 3 again. A failure on page 1 keeps page at 1.
            if (this.page > 1) {
                this.page--;
            }
            noNetworkView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            
            // Both header and footer completion are called because the same handler ends either
            // kind of refresh.
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
        else if(LoadState.NO_DATA == result)
        {
            noDataView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
        else if(LoadState.NO_MORE_DATA == result)
        {
            ToastUtil.showToast(this, R.string.arrive_end_text);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
        else if(LoadState.OK == result)
        {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            
            // Only this branch also forces the refresh container visible.
            refreshView.setVisibility(View.VISIBLE);
            
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
        else if(LoadState.LOADING == result)
        {
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Resets to the first page and empties the list before loading, so the new results replace
        // the old ones instead of being added after them.
        page = 1;
        adapter.clear();
        
        loadCircles();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // Moves on to the next page before requesting. On error, handleResult undoes this step
        // when page is above 1.
        page++;
        
        loadCircles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // No header view is added to this list, so position indexes the adapter directly.
        CircleInfo circleInfo = (CircleInfo) adapter.getItem(position);
        if(circleInfo != null)
        {
            Intent intent = new Intent(this, CircleDetailActivity.class);
            intent.putExtra("cid", circleInfo.cid);
            this.startActivity(intent);
        }
    }

    @Override
    public void onEventMainThread(BaseEvent event)
    {
        // Type 2 is cast to JoinCircleSuccessEvent and type 6 to QuitCircieEvent, so events of
        // these types must be those classes. Other types are ignored.
        switch(event.getEventType())
        {
            case 2:
            {
                JoinCircleSuccessEvent successEvent = (JoinCircleSuccessEvent)event;
                adapter.updateJoinState(successEvent.mCid, true);
            }
            break;
            case 6:
            {
                QuitCircieEvent quitCircieEvent = (QuitCircieEvent)event;
                adapter.updateJoinState(quitCircieEvent.mCid, false);
            }
            break;
            default:break;
        }
    }

}
