/*
 * Shows a pull-to-refresh feed of circle messages, optionally topped by a circle summary, and
 * pages through it by message id. A header pull clears the adapter and requests from mid "0",
 * while a footer pull sends the mid of the last loaded message. The JSON reply goes through
 * CircleMessageCallback into parseCircleResponse, which fills the adapter and returns a LoadState.
 * handleRequestError then turns that state into the list, empty or offline view. EventBus delivers
 * deletions on the main thread, and a message's share action either builds a ShareDialog payload
 * from its segmented content or sends a logged-out user to login.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivara.wanfantian.BaseFragment;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.CircleMessageDetailActivity;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.adapter.CircleMessageAdapter;
import com.mivara.wanfantian.adapter.OrderListAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.MessageObject;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.DelCircleMsgSuccessEvent;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class CircleMessageFragment extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, OrderListAdapter.OnOrderActionListener, CircleMessageAdapter.OnMessageClickListener, CustomEventCalback, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private View noDataView;
	private View noNetworkView;
	private PullToRefreshView refreshView;

	/**
	 * Kept across refreshes and overwritten field by field whenever a reply carries a circle
	 * object, then handed to the adapter for the header.
	 */
	private CircleInfo circleInfo = null;
	private CircleMessageAdapter adapter = null;
	
	/**
	 * Created on the first share by a logged-in user and reused for later shares.
	 */
	private ShareDialog shareDialog;

	public static Fragment newInstance() {
		Fragment fragment = new CircleMessageFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null, false);
		this.noDataView = view.findViewById(R.id.container_no_data);
		this.noNetworkView = view.findViewById(R.id.container_no_network);
		this.refreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		this.refreshView.setOnFooterRefreshListener(this);
		this.refreshView.setOnHeaderRefreshListener(this);
		this.listView = (ListView) view.findViewById(R.id.listView1);
		this.listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.search_list_divider));
		this.listView.setOnItemClickListener(this);
		
		this.noNetworkView.setOnClickListener(this);
		this.noDataView.setOnClickListener(this);
		// Unregistering first keeps a repeated onCreateView from registering the same subscriber
		// twice; onDestroy does the matching unregister.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before headerRefreshing runs, because the refresh callbacks in
		// this class dereference it.
		this.adapter = new CircleMessageAdapter(getActivity());
		this.listView.setAdapter(this.adapter);
		this.adapter.setItemListener(this);
		this.refreshView.headerRefreshing();
	}

	/**
	 * Builds the paging request from the uid stored in ParamTable (default "0"), a page size of
	 * 10, and mid as the cursor. clearAll sends "0" to start from the top; otherwise the id of the
	 * last loaded message is sent.
	 */
	private void loadData(boolean clearAll) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", ParamTable.getString(getActivity(), ParamTable.ParamKey.UID, "0"));
			jsonObject.put("pagenum", 10);
			if (clearAll) {
				jsonObject.put("mid", "0");
			} else {
				// Header rows reported by the adapter are left out of the message count. For
				// example, 11 adapter rows with 1 header give 10, so the mid of item 9 is sent,
				// and a count of 0 or less falls back to "0".
				int count = adapter.getCount() - adapter.getCircleHeaderCount(0);
				if (count <= 0) {
					jsonObject.put("mid", "0");
				} else {
					jsonObject.put("mid", ((CircleMessage) adapter.getItem(count - 1)).mid);
				}
			}
		} catch (Exception e) {
			// A failure while building the request never reaches the network. It is reported as
			// NO_DATA with status 500, so the empty view shows and both refresh indicators stop.
			handleRequestError(LoadState.NO_DATA, 500);
			return;
		}
		
		ApiClient.getInstance().postJson(getActivity(), "http://api.example/social/index/index", jsonObject, new CircleMessageCallback(this));
	}
	
	/**
	 * Returns OK when at least one message was parsed and appended. If there are none, or the JSON
	 * is malformed, it returns NO_MORE_DATA when the adapter already holds rows and NO_DATA
	 * otherwise. Absent optional fields fall back to empty strings or zero through JsonUtils, but
	 * a missing response_params object throws and lands in the catch.
	 */
	@SuppressWarnings("unchecked")
	protected LoadState parseCircleResponse(String jsonString) {
		LoadState state = null;
		try {
			List<CircleMessage> messages = new ArrayList<CircleMessage>();
			JSONObject jsonParam = new JSONObject(jsonString);
			JSONObject jsonReponse = jsonParam.getJSONObject("response_params");
			JSONObject itemCircle = JsonUtils.optJSONObject(jsonReponse, "circle", null);
			if (itemCircle != null) {
				if (this.circleInfo == null) {
					this.circleInfo = new CircleInfo();
				}
				this.circleInfo.cid = JsonUtils.optString(itemCircle, "cid", "");
				this.circleInfo.img = JsonUtils.optString(itemCircle, "img", "");
				this.circleInfo.name = JsonUtils.optString(itemCircle, "c_name", "");
				this.circleInfo.memberCount = JsonUtils.optInt(itemCircle, "c_member", 0);
				this.circleInfo.messageCount = JsonUtils.optInt(itemCircle, "message_num", 0);
				// Membership is set to 0 here whatever the reply says.
				this.circleInfo.isJoin = 0;
				
				this.adapter.setCircleInfo(this.circleInfo);
			} else {
				// A reply without a circle object clears the adapter's header info.
				this.adapter.setCircleInfo(null);
			}
			
			JSONArray jsonMessageArray = JsonUtils.optJSONArray(jsonReponse, "message", null);
			if ((null != jsonMessageArray) && (jsonMessageArray.length() > 0)) {
				int count = jsonMessageArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = jsonMessageArray.getJSONObject(i);
					CircleMessage msg = new CircleMessage();
					msg.mid = JsonUtils.optString(jsonObject, "mid", "");
					msg.uid = JsonUtils.optString(jsonObject, "uid", "");
					msg.img = JsonUtils.optString(jsonObject, "img", "");
					// Multiplying by 1000 turns server seconds into milliseconds; for example, 90
					// becomes 90000.
					msg.time = JsonUtils.optLong(jsonObject, "time", 0) * 1000l;
					msg.username = JsonUtils.optString(jsonObject, "username", "");
					msg.userDetail = JsonUtils.optString(jsonObject, "user_detail", ""); 
					msg.circleName = JsonUtils.optString(jsonObject, "c_name", "");
					msg.title = JsonUtils.optString(jsonObject, "title", "");
					msg.content = JsonUtils.optString(jsonObject, "content", "");
					msg.answerNum = JsonUtils.optInt(jsonObject, "answer_num", 0);
					msg.likeNum = JsonUtils.optInt(jsonObject, "like_num", 0);
					msg.msgType = JsonUtils.optInt(jsonObject, "msg_type", 0);
					msg.liked = JsonUtils.optInt(jsonObject, "is_like", 0);
					// objectData stays null when the reply has no object_data.
					JSONObject objectData = JsonUtils.optJSONObject(jsonObject, "object_data", null);
					if (objectData != null) {
						msg.objectData = new MessageObject();
						msg.objectData.objectId = JsonUtils.optString(objectData, "object_id", "");
						msg.objectData.objectTitle = JsonUtils.optString(objectData, "object_title", "");
						msg.objectData.objectTicket = JsonUtils.optInt(objectData, "object_ticket", 0);
						msg.objectData.objectImg = JsonUtils.optString(objectData, "object_img", "");
					}

					JSONArray jsonCommentArray = JsonUtils.optJSONArray(jsonObject, "answer", null);
					// answers is never null for a parsed message; it stays empty when the answer
					// array is absent or empty.
					msg.answers = new ArrayList<CommentItem2>();
					if ((jsonCommentArray != null) && (jsonCommentArray.length() > 0)) {
						int countc = jsonCommentArray.length();
						for (int j = 0; j < countc; j++) {
							JSONObject object = jsonCommentArray.getJSONObject(j);
							CommentItem2 item = new CommentItem2();
							item.uid = JsonUtils.optString(object, "uid", "");
							item.username = JsonUtils.optString(object, "username", "");
							item.message = JsonUtils.optString(object, "message", "");
							item.time = JsonUtils.optLong(object, "dateline", 0) * 1000l;
							msg.answers.add(item);
						}
					}
					
					messages.add(msg);
				}
			}

			// Rows are appended rather than replaced, so the header refresh path must clear the
			// adapter beforehand.
			if (messages.size() > 0) {
				this.adapter.addAll(messages);
				state = LoadState.OK;
			} else {
				if (this.adapter.getCount() > 0) {
					state = LoadState.NO_MORE_DATA;
				} else {
					state = LoadState.NO_DATA;
				}
			}
		} catch (JSONException e) {
			
			// Messages reach the adapter only after the whole array parses, so one malformed entry
			// discards the entire page.
			if (this.adapter.getCount() > 0) {
				state = LoadState.NO_MORE_DATA;
			} else {
				state = LoadState.NO_DATA;
			}
		}
		
		return state;
	}

	/**
	 * Calls the base handler first, then maps each LoadState to which of the list, empty and
	 * offline views is visible. Every state except LOADING stops both the header and the footer
	 * indicators; LOADING only adjusts visibility. A null state matches no branch.
	 */
	@Override
	protected void handleRequestError(LoadState state, int statusCode) {
		super.handleRequestError(state, statusCode);
		
		if (LoadState.ERROR == state) {
			this.noNetworkView.setVisibility(View.VISIBLE);
			this.noDataView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == state) {
			this.noDataView.setVisibility(View.VISIBLE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == state) {
			// Reaching the end keeps the list visible and only shows a toast.
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == state) {
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			// Only the OK branch also makes the refresh view itself visible.
			this.refreshView.setVisibility(View.VISIBLE);
			this.refreshView.onHeaderRefreshComplete();
			this.refreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == state) {
			this.noDataView.setVisibility(View.GONE);
			this.noNetworkView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAction(int actionId, View view) {
		
	}

	@Override
	public void onItemClick(AdapterView parentView, View view, int position, long id) {
		// The tapped position is shifted by the header count before lookup, so the header row does
		// not map to a message.
		position = position - adapter.getCircleHeaderCount(position);
		CircleMessage item = (CircleMessage) this.adapter.getItem(position);
		// A null item opens nothing.
		if (null != item) {
			Intent intent = new Intent(getActivity(), CircleMessageDetailActivity.class);
			intent.putExtra("mid", item.mid);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.container_no_data:
			case R.id.container_no_network: {
				// Tapping the empty or offline view retries by starting a fresh header refresh.
				this.refreshView.headerRefreshing();
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadData(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing first lets loadData(true) rebuild the list from the first page.
		this.adapter.clear();
		loadData(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Events of type 7 are cast to DelCircleMsgSuccessEvent and the matching mid is removed from
	 * the adapter; other types are ignored.
	 */
	@Override
	public void onEventMainThread(BaseEvent event) {
		switch (event.getEventType()) {
		case 7:
			DelCircleMsgSuccessEvent messageEvent = (DelCircleMsgSuccessEvent) event;
			this.adapter.removeMessage(messageEvent.mid);
			break;
		}
	}

	/**
	 * A logged-out user is sent to LoginActivity instead of sharing. Otherwise the share title
	 * defaults to the app name when the message has none, and the share link is built from the
	 * message mid.
	 */
	@Override
	public void onMessageClick(CircleMessage message) {
		if (message != null) {
			if (ParamTable.getBoolean(getActivity(), ParamTable.ParamKey.islogin, false) == false) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(getActivity(), null);
				}
				
				if (shareDialog != null) {
					// The share link carries the message mid as its id parameter.
					String detailUrl = "http://web.example/web/circle?id=" + message.mid;
					String title = message.title;
					StringBuilder sbContent = new StringBuilder();
					String url = null;
					if (TextUtils.isEmpty(message.title)) {
						title = getString(R.string.app_name);
					}
					
					// Content that is not a JSON array of segments is caught and ignored, which
					// leaves the share text empty. url is set only after the loop, so an error
					// midway also drops any images already collected.
					try {
						// Text segments (t=1) are concatenated, and image segments (t=2) get the
						// API base prefixed. For example,
						// [{"t":1,"val":"Hi"},{"t":2,"val":"a.jpg"}] yields content "Hi" and the
						// first image, base plus "a.jpg", as the picture.
						JSONArray jsonArray = new JSONArray(message.content);
						List<String> imageList = new ArrayList<String>();
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								int tag = JsonUtils.optInt(object, "t", 0);  // 1: word, 2: pic
								switch (tag) {
									case 1: { // word
										String w = JsonUtils.optString(object, "val", "");
										if (!TextUtils.isEmpty(w)) {
											sbContent.append(w);
										}
									}
									break;
									case 2: { // pic
										String p = JsonUtils.optString(object, "val", "");
										if (!TextUtils.isEmpty(p)) {
											imageList.add("http://api.example/" + p);
										}
									}
									break;
									default: {
										
									}
									break;
								} 
							}
						}
						
						if (imageList.size() > 0) {
							url = imageList.get(0);
						}
						
					} catch (Exception e) {
					}
					
					// With no content image, the share picture falls back to the message img and
					// then to a fixed drawable URI.
					if (TextUtils.isEmpty(url)) {
						if (!TextUtils.isEmpty(message.img)) {
							url = message.img;
						} else {
							url = "drawable://2130837587";
						}
					}
					
					// The share is anchored to the list view and tagged with the message mid and
					// type "word".
					shareDialog.share(listView, title, sbContent.toString(), url, detailUrl, message.mid, "word");
				}
			}
		}
	}
}
