/*
 * Shows a paged list of the items in one topic, either places or goods, as chosen by showType or,
 * when that is 0, by the first response. loadMore and refresh set the page and call loadData,
 * which posts the topic id, order and user id with a TopicDetailCallback. parseTopics fills the
 * adapter and returns a LoadState, and handleRequestError then switches between the list, empty
 * view and no-network view. The first response may also set showType and pass the topic's header
 * and share details to a hosting TopicDetailAct.
 */
package com.mivara.wanfantian.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.TopicDetailAct;
import com.mivara.wanfantian.adapter.TopicDetailAdapter;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.TopicDetailBean;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private LayoutInflater inflater = null;
	private View noDataView;
	private View noNetworkView;

	private int pageCount = 0;
	/**
	 * 0 means nothing has been requested yet; each loadMore increments it before its request is
	 * sent.
	 */
	private int page = 0;
	
	TopicDetailAdapter adapter = null;
	
	private String topicId = null;
	private String order = "hot";
	
	/**
	 * Sent as page_num, so each request asks for 5 items.
	 */
	public final int pageSize = 5;
	private int unusedCount = 0;

	/**
	 * 0 leaves the choice to the first response, whose view_type parseTopics maps to 1 or 2.
	 */
	public int showType = 0; // 1:景点  2:产品

	public TopicListFragment() {
	}
	
	/**
	 * The topic id and showType are kept only in fields; they are not written into an arguments
	 * bundle.
	 */
	private TopicListFragment(String topicId,int showType) {
		this.topicId = topicId;
		this.showType = showType;
	}

	public static Fragment newInstance(String topicId,int showType) {
		return new TopicListFragment(topicId,showType);
	}
	
	/**
	 * 设置排序方式并刷新列表
	 */
	public void setOrder(String order) {
		this.order = order;
		refresh();
	}
	
	public int getShowType(){
		return showType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.tag_detail_list, null,false);
		listView = (ListView) view.findViewById(R.id.listView1);
		noDataView = view.findViewById(R.id.container_no_data);
		noNetworkView = view.findViewById(R.id.container_no_network);
		noDataView.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);

		adapter = new TopicDetailAdapter(getActivity());

		listView.setAdapter(adapter);
		((TopicDetailAdapter) adapter).notifyDataSetChanged();

		
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false); 
		
		listView.setOnItemClickListener(new TopicItemClickListener(this));
		// The page is 0 only before the first request, and loadMore then moves it to 1.
		if(page == 0){
			loadMore();
		}
		return view;
	}
	
	/**
	 * The page is advanced before sending. If the request fails, handleRequestError steps it back
	 * when it is above 1, so the same page is asked for on the next try.
	 */
	public void loadMore(){
		page++;
		loadData();
	}
	
	/**
	 * Restarts at page 1 with an empty adapter, so an empty reply yields NO_DATA.
	 */
	public void refresh(){
		page = 1;
		adapter.clear();
		loadData();
	}
	
	@Override
	protected void handleRequestError(LoadState state, int statusCode) {
		super.handleRequestError(state, statusCode);
		if(LoadState.ERROR == state){
			if (page > 1) {
				page--;
			}
			noNetworkView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else if(LoadState.NO_DATA == state){
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else if(LoadState.NO_MORE_DATA == state){
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else if(LoadState.OK == state){
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else if(LoadState.LOADING == state){
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	public void loadData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", topicId);
			jsonObject.put("order", order);
			// The "show" key is sent only for showType 1 or 2. While showType is 0 it is omitted,
			// and the view_type in the reply settles the type.
			if (showType == 1)
				jsonObject.put("show", "place");
			else if (showType == 2)
				jsonObject.put("show", "good");
			jsonObject.put("page", page);
			jsonObject.put("page_num", pageSize);
			if(order.equals("close")){
				jsonObject.put("addr_x", ParamTable.getString(getActivity(), ParamKey.lontitude, "0"));
				jsonObject.put("addr_y", ParamTable.getString(getActivity(), ParamKey.latitude, "0"));
			}
			// The stored user id is sent, or "0" if none is stored.
			jsonObject.put("uid", ParamTable.getString(getActivity(), ParamKey.UID, "0"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(getActivity(), "http://wft.mivara.com/topic/index/info", jsonObject, new TopicDetailCallback(this));
	}
	
	/**
	 * Parses response_params. While showType is 0, view_type 1 or 3 sets it to 1 and view_type 2
	 * or 4 sets it to 2, and the header fields go to TopicDetailAct. Any other view_type leaves
	 * showType at 0, so the header is read again on later pages and the goods branch is used.
	 */
	protected LoadState parseTopics(String content){
		LoadState state = null;
		try {
			List ptis = new ArrayList();
			JSONObject result = new JSONObject(content);
			JSONObject object = result.getJSONObject("response_params");
			int view_type = JsonUtils.optInt(object, "view_type", 0);
			if (showType == 0) {
				switch (view_type) {
				case 1:
					showType = 1;
					break;
				case 2:
					showType = 2;
					break;
				case 3:
					showType = 1;
					break;
				case 4:
					showType = 2;
					break;
				}
				
				
				String share_title = JsonUtils.optString(object, "share_title", "");
				
				String share_image = JsonUtils.optString(object, "share_image", "");
				
				String share_content = JsonUtils.optString(object, "share_content", "");
				
				String title = JsonUtils.optString(object, "title", "");
				
				String cover = JsonUtils.optString(object, "cover", "");
				
				String introduce = JsonUtils.optString(object, "introduce", "");
				
				int like_number = JsonUtils.optInt(object, "like_number", 0);
				
				int is_like = JsonUtils.optInt(object, "is_like", 0);
				
				FragmentActivity activity = getActivity();
				if (activity instanceof TopicDetailAct) {
					((TopicDetailAct) activity).setTopicInfo(share_title, share_content,
							share_image, view_type, title, introduce, cover, like_number, is_like);
				}
			}
			
			if (showType == 1) {
				// A missing or empty place_list gives zero items without an exception.
				JSONArray placelist = JsonUtils.optJSONArray(object, "place_list", null);
				if (placelist != null && placelist.length() > 0) {
					int length = placelist.length();
					for (int i = 0; i < length; i++) {
						JSONObject pobject = placelist.getJSONObject(i);
						TopicDetailBean ptv = new TopicDetailBean();
						ptv.id = JsonUtils.optString(pobject, "place_id", "");
						ptv.name = JsonUtils.optString(pobject, "place_name", "");
						ptv.cover = JsonUtils.optString(pobject, "place_cover", "");
						ptv.editorWord = JsonUtils.optString(pobject, "editor_word", "");
						ptv.price = JsonUtils.optDouble(pobject, "place_price", 0);
						ptv.discount = JsonUtils.optDouble(pobject, "discount", 0);
						ptv.haveCount = JsonUtils.optInt(pobject, "place_have", 0);
						ptv.circle = JsonUtils.optString(pobject, "circle", "");
						// The item type records which list the bean came from: 1 for places, 2 for
						// goods.
						ptv.type = 1;
						ptis.add(ptv);
					}
				}
			} else {
				// good_list is required here, and a missing key throws, ending in the catch below.
				JSONArray itemlist = object.getJSONArray("good_list");
				int length = itemlist.length();
				for (int i = 0; i < length; i++) {
					JSONObject iobject = itemlist.getJSONObject(i);
					TopicDetailBean ptv = new TopicDetailBean();
					ptv.id = JsonUtils.optString(iobject, "good_id", "");
					ptv.name = JsonUtils.optString(iobject, "good_name", "");
					ptv.cover = JsonUtils.optString(iobject, "good_cover", "");
					ptv.editorWord = JsonUtils.optString(iobject, "editor_word", "");
					ptv.price = JsonUtils.optDouble(iobject, "good_price", 0);
					ptv.discount = JsonUtils.optDouble(iobject, "discount", 0);
					ptv.haveCount = JsonUtils.optInt(iobject, "good_have", 0);
					ptv.circle = JsonUtils.optString(iobject, "circle", "");
					ptv.type = 2;
					ptis.add(ptv);
				}
			}
			if(ptis.size()>0){
				adapter.addAll(ptis);
				state = LoadState.OK;
			}else{
				if(adapter.getCount()>0){
					state = LoadState.NO_MORE_DATA;
				}else{
					state = LoadState.NO_DATA;
				}
			}
		} catch (JSONException e) {
			if(adapter.getCount()>0){
				state = LoadState.NO_MORE_DATA;
			}else{
				state = LoadState.NO_DATA;
			}
		}
		return state;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Both empty-state views retry from page 1 with a cleared list.
		switch (view.getId()) {
		case R.id.container_no_data:
		case R.id.container_no_network:
			refresh();
			break;
		}
	}

}
