/*
 * Shows the signed-in user's own posts as a paged list, with pull-to-refresh at the top and
 * load-more at the bottom. A header refresh resets pageNum to 1 and clears the adapter. A footer
 * refresh advances pageNum. Both then post the same request through loadMessages. parseResponse
 * adds each parsed page straight into the adapter and returns a LoadState. handleResult uses that
 * state to pick the visible view and to roll pageNum back after a failed or empty page. Clicking a
 * row opens its detail screen. Clicking a message's share control either asks the user to log in
 * or opens a share dialog. A delete event from the bus removes the matching row.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CircleMessageAdapter;
import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.MessageObject;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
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

public class MyInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CircleMessageAdapter.OnMessageClickListener,CustomEventCalback,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private View backButton = null;
	private TextView titleView = null;
	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	/**
	 * Holds every loaded page in order; parseResponse appends to it and onHeaderRefresh empties
	 * it.
	 */
	private CircleMessageAdapter messageAdapter = null;
	/**
	 * Placeholders shown instead of the list. A tap on either one restarts a header refresh.
	 */
	private View noNetworkView, noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		// Runs after setContentView, because onPreLoad looks up views in that layout.
		this.onPreLoad();
		// Registered here and unregistered in onDestroy, so delete events arrive only while the
		// activity exists.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		String userName = ParamTable.getString(this, ParamKey.username, "");
		titleView.setText(String.format("%s的发言", userName));
		noDataView = findViewById(R.id.container_no_data);
		noNetworkView = findViewById(R.id.container_no_network);
		noNetworkView.setOnClickListener(this);
		noDataView.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		messageAdapter = new CircleMessageAdapter(this);
		listView.setAdapter(messageAdapter);
		messageAdapter.setItemListener(this);
		listView.setOnItemClickListener(this);
		// Starts the first load as soon as the views are wired, so the screen fills without a user
		// pull.
		pullToRefreshView.headerRefreshing();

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
	public void onEventMainThread(BaseEvent event) {
		// Only event type 7 is handled; it is cast to DelCircleMsgSuccessEvent, and the row with
		// its mid is dropped. Every other event type is ignored.
		switch (event.getEventType()) {
		case 7: {
			DelCircleMsgSuccessEvent eventId = (DelCircleMsgSuccessEvent) event;
			messageAdapter.removeMessage(eventId.mid);
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.container_no_data:
		case R.id.container_no_network:
			pullToRefreshView.headerRefreshing();
			break;

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advances to the next page before loading; handleResult rolls the counter back when a
		// page comes back empty or fails.
		pageNum++;
		loadMessages();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before loading means a failed refresh leaves an empty adapter, so handleResult
		// then shows the no-network view instead of stale rows.
		pageNum = 1;
		messageAdapter.clear();
		loadMessages();
	}

	private void loadMessages() {
		String url = null;
		JSONObject object = new JSONObject();
		try {
			url = "http://api.example/social/friend/msglist";
			// Both uid and to_uid are the stored user id, so the list holds this user's own posts;
			// with no stored id both default to "0".
			object.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
			object.put("to_uid", ParamTable.getString(this, ParamKey.UID, "0"));
			// The page number changes per request, but pagenum is always sent as 10.
			object.put("pagenum", 10);
			object.put("page", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		ApiClient.getInstance().postJson(this, url, object, new MessageListCallback2(this));
	}

	@Override
	protected LoadState parseResponse(String response) {
		LoadState loadState = LoadState.NO_DATA;
		try {
			List<CircleMessage> list = new ArrayList<CircleMessage>();
			// Resets the adapter's circle info on every response, including pages appended by
			// load-more.
			messageAdapter.setCircleInfo(null);
			JSONObject object = new JSONObject(response);

			// A missing response_params key throws here, and the catch block turns that into
			// NO_MORE_DATA or NO_DATA.
			JSONArray messages = object.getJSONArray("response_params");
			CircleMessage message;
			CommentItem2 comment;
			MessageObject objectData;
			if (messages != null && messages.length() > 0) {
				for (int i = 0; i < messages.length(); i++) {
					// The object variable is reused for each entry and later for each nested
					// answer. This works because the top-level object is no longer needed once the
					// array has been read.
					object = messages.getJSONObject(i);
					message = new CircleMessage();
					message.mid = JsonUtils.optString(object, "mid", "");
					message.uid = JsonUtils.optString(object, "uid", "");
					message.img = JsonUtils.optString(object, "img", "");
					// The server value is multiplied by 1000, so 1500000000 becomes 1500000000000;
					// a missing time gives 0.
					message.time = JsonUtils.optLong(object, "time", 0L) * 1000;
					message.username = JsonUtils.optString(object, "username", "");
					message.userDetail = JsonUtils.optString(object, "user_detail", "");
					message.circleName = JsonUtils.optString(object, "c_name", "");
					message.title = JsonUtils.optString(object, "title", "");
					message.content = JsonUtils.optString(object, "content", "");
					message.answerNum = JsonUtils.optInt(object, "answer_num", 0);
					message.likeNum = JsonUtils.optInt(object, "like_num", 0);
					message.msgType = JsonUtils.optInt(object, "msg_type", 0);
					message.liked = JsonUtils.optInt(object, "is_like", 0);
					JSONObject objectData2 = JsonUtils.optJSONObject(object, "object_data", null);
					if (objectData2 != null) {
						message.objectData = new MessageObject();
						objectData = message.objectData;
						objectData.objectId = JsonUtils.optString(objectData2, "object_id", "");
						objectData.objectTitle = JsonUtils.optString(objectData2, "object_title", "");
						objectData.objectTicket = JsonUtils.optInt(objectData2, "object_ticket", 0);
						objectData.objectImg = JsonUtils.optString(objectData2, "object_img", "");
					}
					JSONArray answers = JsonUtils.optJSONArray(object, "answer", null);
					// Always set to a list, which may be empty, so a message with no answer array
					// still has non-null answers.
					message.answers = new ArrayList<CommentItem2>();
					if (answers != null && answers.length() > 0) {
						for (int j = 0; j < answers.length(); j++) {
							object = answers.getJSONObject(j);
							comment = new CommentItem2();
							comment.uid = JsonUtils.optString(object, "uid", "");
							comment.username = JsonUtils.optString(object, "username", "");
							comment.message = JsonUtils.optString(object, "message", "");
							comment.time = JsonUtils.optLong(object, "dateline", 0L) * 1000;
							message.answers.add(comment);
						}
					}
					list.add(message);
				}
			}
			if (list.size() > 0) {
				// Rows are appended here, before handleResult runs, so the adapter count checked
				// below and in handleResult already includes this page.
				messageAdapter.addAll(list);
				loadState = LoadState.OK;
			} else {
				// An empty page means NO_MORE_DATA when earlier pages are on screen. It means
				// NO_DATA only when nothing has been loaded at all.
				if (messageAdapter.getCount() > 0) {
					loadState = LoadState.NO_MORE_DATA;
				} else {
					loadState = LoadState.NO_DATA;
				}
			}
		} catch (JSONException e) {
			if (messageAdapter.getCount() > 0) {
				loadState = LoadState.NO_MORE_DATA;
			} else {
				loadState = LoadState.NO_DATA;
			}

		}
		return loadState;
	}

	@Override
	public void handleResult(LoadState loadState, int responseCode) {
		super.handleResult(loadState, responseCode);
		// Undoes the increment from onFooterRefresh. For example, a pull on page 2 that loads page
		// 3 and comes back empty returns NO_MORE_DATA and puts pageNum back to 2, so the next pull
		// asks for page 3 again. Page 1 is never decremented.
		if ((LoadState.ERROR == loadState || LoadState.NO_DATA == loadState || LoadState.NO_MORE_DATA == loadState) && pageNum > 1) {
			pageNum--;
		}
		if (LoadState.ERROR == loadState) {

			// A network error keeps already-loaded rows visible and shows the no-network view only
			// when the list is empty.
			noNetworkView.setVisibility(messageAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(messageAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == loadState) {
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == loadState) {
			// Tells the user the end of the list was reached while keeping the existing rows.
			ToastUtil.show(this, R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == loadState) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == loadState) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 1-based page index shared by the two refresh callbacks, loadMessages and handleResult.
	 */
	private int pageNum = 1;

	@Override
	public void onMessageClick(CircleMessage message) {
		if (null != message) {
			// Users who are not logged in are sent to the login screen and no share dialog opens.
			if (!ParamTable.getBoolean(this, ParamKey.islogin, false)) {

				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);

			} else {
				// Created on first use and kept for later clicks.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(this, null);
				}
				if (null != shareDialog) {
					String webUrl = "http://web.example/web/circle?id=" + message.mid;
					String title = message.title;
					String content;
					String jsonString = message.content;
					String imageUrl = "";
					StringBuilder contentBuilder = new StringBuilder();
					List<String> list;
					if (TextUtils.isEmpty(message.title)) {
						// A post without a title is shared under the app name.
						title = getString(R.string.app_name);

					}

					try {
						JSONObject object;
						list = new ArrayList<String>();
						// The content is read as a JSON array of parts. Parts with t == 1 are
						// concatenated into the share text. Parts with t == 2 give image paths
						// that are prefixed with the API host. Other t values are skipped.
						JSONArray contentArray2 = new JSONArray(jsonString);

						if (null != contentArray2 && contentArray2.length() > 0) {
							for (int i = 0; i < contentArray2.length(); i++) {
								object = contentArray2.getJSONObject(i);
								switch (JsonUtils.optInt(object, "t", 0)) {
								case 1: {
									String text = JsonUtils.optString(object, "val", "");

									if (!TextUtils.isEmpty(text)) {
										contentBuilder.append(text);
									}

								}
									break;

								case 2: {
									String imageUrl2 = JsonUtils.optString(object, "val", "");
									if (!TextUtils.isEmpty(imageUrl2)) {
										list.add("http://api.example/" + imageUrl2);
									}
								}
									break;

								default:
									break;
								}
							}
						}
						if (null != list && list.size() > 0) {
							// Only the first collected image is shared.
							imageUrl = list.get(0);
						}
					} catch (Exception e) {
						// content is not a JSON array; share with what was collected
					}
					content = contentBuilder.toString();
					// The image falls back in order: first content image, then the message's img
					// field, then a bundled drawable URI.
					if (TextUtils.isEmpty(imageUrl)) {
						if (!TextUtils.isEmpty(message.img)) {
							imageUrl = message.img;
						} else {
							imageUrl = "drawable://2130837587";
						}

					}
					// The dialog is anchored to the list view and receives the message id together
					// with the type tag "word".
					shareDialog.show(listView, title, content, imageUrl, webUrl, message.mid, "word");

				}
			}
		}
	}

	private ShareDialog shareDialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the count that the adapter reports for this position before lookup, so the
		// index matches the adapter's message data.
		position = position - messageAdapter.getCircleHeaderCount(position);
		CircleMessage message = (CircleMessage) messageAdapter.getItem(position);
		if (null != message) {
			Intent intent = new Intent(this, CircleMessageDetailActivity.class);
			intent.putExtra("mid", message.mid);
			startActivity(intent);

		}

	}
}
