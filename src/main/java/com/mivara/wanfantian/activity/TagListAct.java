/*
 * Grid of all tags with pull-to-refresh. onPreLoad binds the views and starts a refresh, and the
 * header refresh posts the tag list request with a TagListResponseHandler. parseResponse stores
 * the tags, fills the grid and turns the reply into a LoadState. handleResult shows the list, the
 * empty panel or the no-network panel for that state. Tapping either panel starts a new refresh.
 */
package com.mivara.wanfantian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.GridAdapter;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.database.TagTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListAct extends BaseActivity implements OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private View backButton = null;
	private PullToRefreshView refreshView = null;
	private TextView titleView = null;

	private GridView gridView = null;

	private GridAdapter tagAdapter = null;

	/**
	 * Panel shown for the NO_DATA state; tapping it starts another refresh.
	 */
	private ViewGroup rootContainer;

	/**
	 * Panel shown for the ERROR state; tapping it starts another refresh.
	 */
	private ViewGroup noNetworkContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_list_main);
		onPreLoad();
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(((R.string.all_tag_text)));

		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		refreshView.setFootEndber(false);
		refreshView.setOnHeaderRefreshListener(this);
		rootContainer = (ViewGroup)findViewById(R.id.container_no_data);
		noNetworkContainer = (ViewGroup)findViewById(R.id.container_no_network);
		rootContainer.setOnClickListener(this);
		noNetworkContainer.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gridview);
		tagAdapter = new GridAdapter(this);
		gridView.setAdapter(tagAdapter);
		// Starts the first load as soon as the views are bound.
		refreshView.startRefresh();

	}

	/**
	 * Every tag must carry id, coin, name, cover and description; otherwise the JSON error path
	 * returns ERROR before anything is stored or shown. Parsed tags get type 1, are saved, and
	 * then replace the grid contents. An empty array still clears the grid and yields NO_DATA.
	 */
	@Override
	protected LoadState parseResponse(String response){

		try {
			JSONObject object = new JSONObject(response);
			JSONObject responseObject = object
					.getJSONObject("response_params");

			JSONArray tagArray = responseObject.getJSONArray("tag");
			int length = tagArray.length();
			TagInfo tagInfo;
			JSONObject tag;

			List tagList = new ArrayList();
			for (int i = 0; i < length; i++) {
				tag = tagArray.getJSONObject(i);
				tagInfo = new TagInfo();

				tagInfo.id = tag.getInt("id");
				tagInfo.coin = tag.getString("coin");
				tagInfo.name = tag.getString("name");
				tagInfo.cover = tag.getString("cover");
				tagInfo.description = tag.getString("description");
				tagInfo.type = 1;
				tagList.add(tagInfo);
			}
			TagTable.saveTags(this, tagList);
			tagAdapter.clear();
			tagAdapter.addAll(tagList);
			if(tagList.size() > 0){
				return LoadState.OK;
			}
		} catch (JSONException e) {
			return LoadState.ERROR;
		}
		return LoadState.NO_DATA;
		
	}
	
	@Override
	public void handleResult(LoadState state, int code){
		super.handleResult(state, code);
		// Each finished state ends both header and footer refresh. LOADING only keeps the list
		// visible and leaves the refresh running.
		if(LoadState.ERROR == state){
			rootContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
			refreshView.completeHeaderRefresh();
			refreshView.completeFooterRefresh();
		}else if(LoadState.NO_DATA == state){
			rootContainer.setVisibility(View.VISIBLE);
			noNetworkContainer.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			refreshView.completeHeaderRefresh();
			refreshView.completeFooterRefresh();
		}else if(LoadState.NO_MORE_DATA == state){
			// NO_MORE_DATA leaves the panels as they are and only adds a toast.
			ToastUtil.showToast(this, R.string.arrive_end_text);
			refreshView.completeHeaderRefresh();
			refreshView.completeFooterRefresh();
		}else if(LoadState.OK == state){
			refreshView.setVisibility(View.VISIBLE);
			rootContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.GONE);
			refreshView.completeHeaderRefresh();
			refreshView.completeFooterRefresh();
		}else if(LoadState.LOADING == state){
			refreshView.setVisibility(View.VISIBLE);
		}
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.container_no_data:
		case R.id.container_no_network:
			refreshView.startRefresh();
			break;
		default:
			break;
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadTagList();
	}

	

	private void loadTagList() {
		JSONObject params = new JSONObject();
		try {
			params.put("come", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The handler receives the same params object along with this activity.
		ApiClient.getInstance().postJson(this,
				"http://server.example/tag/index/list", params,
				new TagListResponseHandler(this,params));
	}

}
