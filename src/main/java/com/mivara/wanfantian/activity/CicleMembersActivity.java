/*
 * Lists the members of one circle fetched from a JSON API, in one of two modes chosen by the
 * intent's action extra. In action 1 it shows candidates that can be checked and added to the
 * circle with the right button, paging on footer refresh by last_uid. Other values show all
 * members with header refresh only. parseResponse turns a response body into FriendInfo rows and a
 * LoadState, and handleResult maps each state to which of the list, no-data and no-network views
 * is shown.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.PlaymatesAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.FriendInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.PullToRefreshView.OnFooterRefreshListener;
import com.mivara.wanfantian.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CicleMembersActivity extends BaseActivity implements
			OnClickListener, OnItemClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	ListView listView = null;
	PullToRefreshView refreshView = null;
	View noDataView = null;
	View noNetworkView = null;
	PlaymatesAdapter memberAdapter = null;
	ImageButton backButton = null;

	/**
	 * circleId comes from the cid extra and action from the action extra, defaulting to 1; only 1
	 * gives add mode, any other value gives the all-members screen, but only 2 opens a profile on
	 * tap.
	 */
	String circleId=null;
	int action=1;
	
	Button rightButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_members);
		
		onPreLoad();
	}

	@Override
	protected void onPreLoad() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		rightButton=(Button)findViewById(R.id.btn_right);
		
		noDataView = findViewById(R.id.container_no_data);
		noNetworkView = findViewById(R.id.container_no_network);
		
		Intent intent = getIntent();
		
		if(intent != null){
			circleId=intent.getStringExtra("cid");	
			action=intent.getIntExtra("action", 1);
		}
		
		if(action==1){
			((TextView) findViewById(R.id.action_bar_title)).setText("添加新成员");
			memberAdapter=new PlaymatesAdapter(this,1);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		}else{
			((TextView) findViewById(R.id.action_bar_title)).setText("所有成员");
			memberAdapter=new PlaymatesAdapter(this,2);
			rightButton.setVisibility(View.GONE);
		}
		
		listView = (ListView) findViewById(R.id.myplaymates_list);
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		listView.setAdapter(memberAdapter);
		listView.setOnItemClickListener(this);
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		noDataView.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);
				
		// Add mode pages in both directions; all-members mode has header refresh only, with the
		// footer disabled.
		if(action==1){
			refreshView.setOnFooterRefreshListener(this);
			refreshView.setOnHeaderRefreshListener(this);
		}else{
			refreshView.setOnHeaderRefreshListener(this);
			refreshView.setFootEndber(false);
		}
		//进入页面是自动开始刷新
		refreshView.headerRefreshing();	
	}
	
	/**
	 * 请求网络加载数据
	 * @param isReload 是否从头重新加载
	 */
	protected void loadMembers(final boolean isReload) {
		String url = null;
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", 
					ParamTable.getString(this, ParamKey.UID, "0"));
			jsonObject.put("cid", 
					circleId);
			// Only add mode pages: on a non-reload with rows already shown, the last row's uid is
			// sent as last_uid so the server continues after it; a reload or an empty adapter
			// omits it and fetches from the start.
			if(action == 1){
				// 添加成员
				if(!isReload){
					if(memberAdapter.getCount() != 0){
						FriendInfo friendInfo = (FriendInfo) memberAdapter.getItem(memberAdapter.getCount()-1);
						if (null != friendInfo) {
							jsonObject.put("last_uid", 
									friendInfo.uid);
						}
					}
				}
				url = "http://api.example/social/circle/addmember";
			}else{
				// 所有成员
				url = "http://api.example/social/circle/allmember";
			}
			ApiClient.getInstance().postJson(this, 
					url, jsonObject, new DefaultHandler(this));
		}catch(JSONException e) {
			handleResult(LoadState.NO_DATA, HttpStatus.SC_NOT_FOUND);
		}
	}
	
	@Override
	protected LoadState parseResponse(String content) {
		try {
			JSONArray jsonData = null;
			// The two endpoints answer differently: in add mode response_params is the array
			// itself, while in all-members mode it is an object holding the array under user.
			if(action==1){				
				jsonData = new JSONObject(content).getJSONArray("response_params");
			}else{
				JSONObject jsonObject = new JSONObject(content).getJSONObject("response_params");
				JsonUtils.optInt(jsonObject, "user_num", 0);
				// With no "user" key, jsonData is an empty array and the loop below adds no rows.
				jsonData=JsonUtils.optJSONArray(jsonObject, "user", new JSONArray());
			}
			List<FriendInfo> memberList = new ArrayList<FriendInfo>();
			for (int index = 0; index < jsonData.length(); index++) {
				FriendInfo friendInfo = new FriendInfo();
				JSONObject jsonObject = jsonData.getJSONObject(index);
				friendInfo.avatarUrl = JsonUtils.optString(jsonObject, "img", "");
				friendInfo.uid = JsonUtils.optString(jsonObject, "uid", "");
				friendInfo.name = JsonUtils.optString(jsonObject, "username", "");
				friendInfo.description = JsonUtils.optString(jsonObject, "user_detail", "");
				friendInfo.status = JsonUtils.optInt(jsonObject, "status", 0);
				
				// A missing user_circles key yields an empty array, and circles is created if
				// null, so every parsed FriendInfo has a non-null circles list.
				JSONArray circleArray = JsonUtils.optJSONArray(jsonData.getJSONObject(index), "user_circles", new JSONArray());
				if(friendInfo.circles == null){
					friendInfo.circles = new ArrayList<CircleInfo>();
				}
				for(int j=0; j < circleArray.length(); j++) {
					JSONObject circleJson = circleArray.getJSONObject(j);
					
					CircleInfo circleInfo = new CircleInfo();
					circleInfo.cid = JsonUtils.optString(circleJson, "cid", "");
					circleInfo.name = JsonUtils.optString(circleJson, "c_name", "");
					
					friendInfo.circles.add(circleInfo);
				}
				memberList.add(friendInfo);
			}
			// An empty page means NO_MORE_DATA when rows are already shown, the end of paging, and
			// NO_DATA when the list is empty; a non-empty page is appended and reported as OK.
			if(memberList.size() == 0) {
				if(memberAdapter.getCount() > 0){
					return LoadState.NO_MORE_DATA;
				}else{
					return LoadState.NO_DATA;
				}
			}else if(memberList.size()>0){
				this.memberAdapter.addAll(memberList);
				return LoadState.OK;
			}
		} catch (JSONException e) {
			return LoadState.ERROR;
		}
		return LoadState.NO_DATA;
	}
	
	@Override
	public void handleResult(LoadState state, int status) {
		if(LoadState.ERROR == state) {
			this.noNetworkView.setVisibility(View.VISIBLE);
			this.noDataView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		}else if(LoadState.NO_DATA == state) {
			this.noDataView.setVisibility(View.VISIBLE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		}else if(LoadState.NO_MORE_DATA == state) {
			ToastUtil.showToast(this, R.string.arrive_end_text);
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		}else if(LoadState.OK == state){
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.refreshView.setVisibility(View.VISIBLE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		}else if(LoadState.LOADING == state) {
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before loadMembers(true) makes parseResponse's empty-page check see an empty
		// adapter, so an empty reload shows NO_DATA rather than NO_MORE_DATA.
		memberAdapter.clear();
		loadMembers(true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMembers(false);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_right:
			// The ids come from the adapter's checked rows; an empty selection only shows a hint
			// toast.
			List<String> checkedUserIds=memberAdapter.getCheckedUserIds();
			if(checkedUserIds.size()>0){
				addMembers(checkedUserIds);
			}else{
				ToastUtil.showToast(getApplicationContext(), "请先勾选需要添加的成员");
			}
			break;
		case R.id.container_no_data:
			refreshView.headerRefreshing();
			break;
		case R.id.container_no_network:
			refreshView.headerRefreshing();
			break;
		default:
			break;
		}
	}
	
	private void addMembers(List<String> checkedUserIds) {
		//需拼装数据校验后post
		try{
			JSONObject jsonObject=new JSONObject();
			JSONArray uids=new JSONArray();
			for(int i=0;i<checkedUserIds.size();i++){
				// Each id is trimmed and parsed to an int, and the array is then sent as a JSON
				// string under uids, so ["12", " 7"] becomes the string "[12,7]".
				uids.put(Integer.parseInt((checkedUserIds.get(i)).trim()));
			}
						
			jsonObject.put("uids", uids.toString());
			jsonObject.put("cid", circleId);
			
			ApiClient.getInstance().postJson(this, "http://api.example/social/circle/saveMember", jsonObject, new DefaultHandler(this){

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					int result;
					try {
						// A response_code above 0 counts as success and closes the screen; optInt
						// gives 0 for a missing code, so 0, a negative or a missing code shows the
						// retry toast.
						result = new JSONObject(content).optInt("response_code");
						if(result>0){
							ToastUtil.showToast(getApplicationContext(), "添加成员成功");
							finish();
						}else{
							ToastUtil.showToast(getApplicationContext(), "添加失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String url, Throwable error,
									  String content) {
					super.onFailure(url, error, content);
					ToastUtil.showToast(getApplicationContext(), "添加失败，请重试");
				}
			});
			
		}catch(JSONException e){
			ToastUtil.showToast(getApplicationContext(), "添加失败，请重试");
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the adapter index because this list adds no header rows.
		FriendInfo friendInfo=(FriendInfo) memberAdapter.getItem(position);
		//如果是查看全部成员，则点击成员后进入详情
		if(action==2&&friendInfo!=null){
			ActivityNavigator.startUserInfo(this, (friendInfo.uid));
		}
	}
}
