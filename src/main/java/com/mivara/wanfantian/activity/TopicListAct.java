/*
 * Lists topics page by page from a topic index endpoint, appending each page to a TopicAdapter,
 * and opens TopicDetailAct for a tapped row. Pulling the header resets to page 1 and clears the
 * list; pulling the footer asks for the next page. parseResponse turns a reply into a LoadState
 * and fills the adapter, and handleResult shows the list, a no-data view or a no-network view for
 * that state. Tapping either empty view starts a header refresh again.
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
import com.mivara.wanfantian.adapter.TopicAdapter;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListAct extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener, 
PullToRefreshView.OnFooterRefreshListener{
	private TextView titleView = null;
	private View backButton = null;
	private PullToRefreshView refreshView=null;
	private ListView listView = null;
	/**
	 * The 1-based page sent with each request: footer pulls raise it, header pulls reset it and
	 * errors step it back.
	 */
	private int pageNum = 1;
	
	private View noNetworkView;
	private View noDataView;
	/**
	 * Sent as the page-size field of each request.
	 */
	public  final int PAGE_SIZE = 5;
	
	private TopicAdapter adapter = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);

		onPreLoad();
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		titleView = (TextView)findViewById(R.id.action_bar_title);
		titleView.setText(R.string.topic_text);
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		refreshView = (PullToRefreshView)findViewById(R.id.pullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		noDataView = (View)findViewById(R.id.container_no_data);
		noNetworkView = (View)findViewById(R.id.container_no_network);
		noNetworkView.setOnClickListener(this);
		noDataView.setOnClickListener(this);
		adapter = new TopicAdapter(this);
		listView.setAdapter(adapter);
		// Triggers the first header refresh as soon as the screen opens.
		refreshView.headerRefreshing();	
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
		switch(v.getId()){
			case R.id.btn_back:
			finish();
			break;
			case R.id.container_no_network:
			case R.id.container_no_data:
				refreshView.headerRefreshing();
				break;
		}

	}

	@Override
	public void handleResult(LoadState state,int requestCode) {
		super.handleResult(state,requestCode);
		
		if(LoadState.ERROR == state){
			// A failed next-page load steps pageNum back, so the next footer pull asks for the
			// same page again, e.g. page 3 fails, pageNum becomes 2, and the next pull requests 3;
			// page 1 is never lowered.
			if (pageNum > 1) {
				pageNum--;
			}
			
			// Any error replaces the list with the no-network view, even when earlier pages are
			// already loaded.
			noNetworkView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			
		}
		else if(LoadState.NO_DATA == state){
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
		else if(LoadState.NO_MORE_DATA == state){
			// Reached when a later page comes back empty while rows are already shown, so the list
			// stays visible.
			ToastUtil.showToast(this, R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
		else if(LoadState.OK == state){
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
		else  if(LoadState.LOADING == state){
			// LOADING only swaps the views; the refresh indicators are not completed here.
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected LoadState parseResponse(String response) {
		List topics = new ArrayList();
		// ERROR is only the starting value; each returning path overwrites it, so this method
		// returns OK, NO_MORE_DATA or NO_DATA.
		LoadState state = LoadState.ERROR;

		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("response_params");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				ActivityBean mainPic = new ActivityBean();

				mainPic.id = JsonUtils.optString(obj,"id", "");
				mainPic.title = JsonUtils.optString(obj,"name", "");
				mainPic.cover = JsonUtils.optString(obj,"cover", "");
				
				// Rows are collected first and added to the adapter only after the whole array
				// parses, so a bad row mid-array drops the whole page.
				topics.add(mainPic);
			}
			
			if(topics.size()>0){
				adapter.addAll(topics);
				state = LoadState.OK;
			}else{
				// An empty page gives NO_MORE_DATA when earlier pages are present and NO_DATA
				// otherwise; a header refresh clears the adapter first, so an empty page 1 yields
				// NO_DATA.
				state = (adapter.getCount()>0)? LoadState.NO_MORE_DATA:LoadState.NO_DATA;
			}

		} catch (JSONException e) {
			// An unparsable reply or a missing response_params is treated like an empty page, not
			// as an error.
			state = (adapter.getCount()>0)? LoadState.NO_MORE_DATA:LoadState.NO_DATA;
		}
		
		return state;
	}
	
	private void requestTopics(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page_num ", PAGE_SIZE);
			jsonObject.put("page", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(this, "http://api.example/topic/index", jsonObject, new TopicListCallback(this));
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageNum = 1;
		// Clearing before the request makes parseResponse's adapter count reflect only this new
		// load.
		adapter.clear();
		requestTopics();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageNum++;
		requestTopics();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ActivityBean ad = (ActivityBean)adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, TopicDetailAct.class);

		// TopicDetailAct.readTopicId reads this key.
		intent.putExtra("topicid", ad.id);
		startActivity(intent);
	}

}
