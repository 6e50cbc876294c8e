/*
 * Shows one paged list for a viewed user, picked by the tab argument: 0 a message feed, 1 circles,
 * and 2 and 3 friend lists that differ only in the status sent to the server. A pull from the top
 * resets page to 1, clears the tab's adapter and posts a request; a pull from the bottom raises
 * page and posts again. CircleListResponseHandler passes each reply to parseResponse, which
 * appends items and returns a LoadState, and then to handleRequestError, which picks the visible
 * view and ends both refresh spinners. EventBus events patch loaded lists in place, and setLookUid
 * reloads the list for another user.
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
import com.mivara.wanfantian.activity.CircleDetailActivity;
import com.mivara.wanfantian.activity.CircleMessageDetailActivity;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.activity.UserMessageActivity;
import com.mivara.wanfantian.adapter.CircleListAdapter;
import com.mivara.wanfantian.adapter.CircleMessageAdapter;
import com.mivara.wanfantian.adapter.PlaymatesAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.FriendInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.MessageObject;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.DelCircleMsgSuccessEvent;
import com.mivara.wanfantian.event.JoinCircleSuccessEvent;
import com.mivara.wanfantian.event.QuitCircieEvent;
import com.mivara.wanfantian.untils.ActivityNavigator;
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

/**
 * Only the adapter that matches tab is created, so the other adapter fields stay null; code that
 * does not switch on tab checks them for null first.
 */
public class CircleListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CircleMessageAdapter.OnMessageClickListener, UserMessageActivity.LookUidListener,
		CustomEventCalback, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private View noNetworkView;
	private View noDataView;
	
	/**
	 * Selects the endpoint, the adapter and the parser branch; it is read from the arguments in
	 * onActivityCreated and handled for the values 0 to 3.
	 */
	public int tab;
	/**
	 * Static, so every instance shares it: the first instance to reach onActivityCreated while it
	 * is still null copies its own lookUid in, and later instances leave it unchanged.
	 */
	public static String uid = null;
	/**
	 * User whose data is requested and sent as to_uid; it comes from the uid argument and can be
	 * replaced through setLookUid.
	 */
	private String lookUid = null;

	/**
	 * 1-based page sent with each request. It is reset to 1 by a top refresh, raised before each
	 * bottom refresh, and lowered again by handleRequestError when a load past the first page ends
	 * in ERROR.
	 */
	private int page = 1;
	private CircleListAdapter circleAdapter = null;
	private CircleMessageAdapter messageAdapter = null;
	/**
	 * Shared by tabs 2 and 3, which bind the same kind of adapter.
	 */
	private PlaymatesAdapter friendAdapter = null;
	/**
	 * Created on the first share tap and reused for later ones.
	 */
	private ShareDialog shareDialog;

	/**
	 * Packs uid and the tab type into the arguments bundle, which onActivityCreated and setLookUid
	 * read back; arguments are kept when the system recreates the fragment.
	 */
	public static Fragment newInstance(String uid, int type) {
		CircleListFragment fragment = new CircleListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tab", type);
		bundle.putString("uid", uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.common_list, null, false);
		noDataView = layout.findViewById(R.id.container_no_data);
		noNetworkView = layout.findViewById(R.id.container_no_network);
		refreshView = (PullToRefreshView) layout
				.findViewById(R.id.pullToRefreshView);
		refreshView.setFootEndber(true);
		// The fragment receives both pull callbacks itself, and these drive paging through
		// onHeaderRefresh and onFooterRefresh.
		refreshView.setOnHeaderRefreshListener(CircleListFragment.this);
		refreshView.setOnFooterRefreshListener(CircleListFragment.this);

		listView = (ListView) layout.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		// Tapping either empty-state view retries the load through onClick.
		noNetworkView.setOnClickListener(this);
		noDataView.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unregistering first means that running this method again on the same instance does not
		// try to register it twice.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
		// getArguments() must be non-null here, so the fragment has to be built through
		// newInstance or given equivalent arguments.
		this.tab = getArguments().getInt("tab");
		this.lookUid = getArguments().getString("uid");
		if(this.uid == null){
			this.uid = this.lookUid;
		}

		// Binds the one adapter this tab uses; tabs 2 and 3 get identical PlaymatesAdapter setups
		// and differ only in their request.
		switch (tab) {
		case 0:
			messageAdapter = new CircleMessageAdapter(getActivity());
			// Hands this fragment to the adapter as its listener. The fragment implements
			// CircleMessageAdapter.OnMessageClickListener, and its onMessageClick opens the share
			// dialog.
			messageAdapter.setItemListener(this);
			listView.setAdapter(messageAdapter);
			break;
		case 1:
			circleAdapter = new CircleListAdapter(getActivity());
			listView.setAdapter(circleAdapter);
			break;
		case 2:
			friendAdapter = new PlaymatesAdapter(getActivity(), 0);
			listView.setAdapter(friendAdapter);
			break;
		case 3:
			friendAdapter = new PlaymatesAdapter(getActivity(), 0);
			listView.setAdapter(friendAdapter);
			break;
		default:
			break;
		}
		// 运行该方法,会触发目标方法
		refreshView.headerRefreshing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Builds the JSON body for the current tab from the stored user id, lookUid and page, always
	 * asking for 10 items per page, and posts it.
	 */
	private void requestData(boolean refresh){
		
		JSONObject object = new JSONObject();
		// A new handler is made for each request and bound to this fragment, so each reply is
		// parsed against the tab and adapter the fragment holds when the reply arrives.
		com.loopj.android.http.TextHttpResponseHandler resonseHandler = new CircleListResponseHandler(CircleListFragment.this);
		String testApiPost = null;
		try {
			switch (tab) {
				case 0:
					testApiPost = "http://service.example/social/friend/msglist";// 朋友的消息
					// uid is the signed-in user as kept in ParamTable, or "0" when none is stored;
					// to_uid is the user whose data is shown.
					object.put("uid", ParamTable.getString(getActivity(), ParamKey.UID, "0"));
					object.put("to_uid", this.lookUid);
					object.put("pagenum", 10);
					object.put("page", page);
					
					break;
				case 1:
					testApiPost = "http://service.example/social/circle/index";// 朋友的圈子
					object.put("uid", ParamTable.getString(getActivity(), ParamKey.UID, "0"));
					object.put("to_uid", this.lookUid);
					object.put("page", page);
					object.put("pagenum", 10);
					break;
				case 2:
					testApiPost = "http://service.example/social/friend/index";
					object.put("uid", ParamTable.getString(getActivity(), ParamKey.UID, "0"));
					object.put("to_uid", this.lookUid);
					// The status value, 2 here and 3 in the next case, is the only difference
					// between the two friend tabs.
					object.put("status", 2);
					object.put("page", page);
					object.put("pagenum", 10);
					break;
				case 3:
					testApiPost = "http://service.example/social/friend/index";
					object.put("uid", ParamTable.getString(getActivity(), ParamKey.UID, "0"));
					object.put("to_uid", this.lookUid);
					object.put("status", 3);
					object.put("page", page);
					object.put("pagenum", 10);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().postJson(getActivity(), testApiPost, object,
				resonseHandler);
	}
	
	/**
	 * Parses the reply for the current tab, appends any items to that tab's adapter and reports
	 * how the load ended. It returns OK when items were added, NO_MORE_DATA when none came but the
	 * adapter already holds some, and NO_DATA when the adapter is still empty. A parse failure is
	 * handled like an empty page, except in the friend tabs, where an empty adapter yields ERROR
	 * instead. Example: page 3 returning an empty array after 20 loaded rows gives NO_MORE_DATA.
	 */
	protected LoadState parseResponse(String response) {
		// 1.请求到数据,进行界面填充(有可能还要做防止界面错乱的处理)
		// 2.将数据解析成对象
		LoadState state;
		if (0 == tab) {// 动态

			try {
				List<CircleMessage> list = new ArrayList<CircleMessage>();
				messageAdapter.setCircleInfo(null);
				JSONArray ja = new JSONObject(response)
						.getJSONArray("response_params");
				// getJSONArray throws rather than return null when the key is missing, so that
				// case reaches the catch below and counts as an empty page.
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jb = ja.getJSONObject(i);
						CircleMessage entity = new CircleMessage();

						entity.mid = JsonUtils.optString(jb, "mid", "");
						entity.uid = JsonUtils.optString(jb, "uid", "");
						entity.img = JsonUtils.optString(jb, "img", "");
						// The server sends times in seconds; multiplying by 1000 gives
						// milliseconds, so 1700 becomes 1700000.
						entity.time = JsonUtils.optLong(jb, "time", 0) * 1000;

						entity.username = JsonUtils.optString(jb, "username",
								"");
						entity.userDetail = JsonUtils.optString(jb,
								"user_detail", "");
						entity.circleName = JsonUtils.optString(jb, "c_name", "");
						entity.title = JsonUtils.optString(jb, "title",
								"");
						entity.content = JsonUtils.optString(jb, "content", "");
						entity.answerNum = JsonUtils.optInt(jb, "answer_num", 0);
						entity.likeNum = JsonUtils.optInt(jb, "like_num", 0);
						entity.msgType = JsonUtils.optInt(jb, "msg_type", 0);
						entity.liked = JsonUtils.optInt(jb, "is_like", 0);

						// object_data is optional, and objectData stays null when it is absent, so
						// anything that reads it must check for null.
						JSONObject data_object = JsonUtils.optJSONObject(jb,
								"object_data", null);
						if (data_object != null) {
							entity.objectData = new MessageObject();
							entity.objectData.objectId = JsonUtils.optString(
									data_object, "object_id", "");
							entity.objectData.objectTitle = JsonUtils
									.optString(data_object, "object_title", "");
							entity.objectData.objectTicket = JsonUtils.optInt(
									data_object, "object_ticket", 0);
							entity.objectData.objectImg = JsonUtils.optString(
									data_object, "object_img", "");
						}
						JSONArray answers = JsonUtils.optJSONArray(jb,
								"answer", null);
						// answers is assigned a list for every message, and that list is empty
						// when the reply has none.
						entity.answers = new ArrayList<CommentItem2>();
						if (answers != null && answers.length() > 0) {
							for (int j = 0; j < answers.length(); j++) {
								JSONObject jo = answers.getJSONObject(j);
								CommentItem2 answerEntity = new CommentItem2();
								answerEntity.uid = JsonUtils.optString(jo,
										"uid", "");
								answerEntity.username = JsonUtils.optString(jo,
										"username", "");
								answerEntity.message = JsonUtils.optString(jo,
										"message", "");
								// dateline is also in seconds and is scaled the same way as time.
								answerEntity.time = JsonUtils.optLong(jo,
										"dateline", 0) * 1000;
								entity.answers.add(answerEntity);
							}
						}
						list.add(entity);
					}
				}
				// Rows are only appended, never replaced; a fresh list relies on onHeaderRefresh
				// or setLookUid having cleared the adapter beforehand.
				if (list.size() > 0) {
					messageAdapter.addAll(list);
					state = LoadState.OK;
				} else {
					if (messageAdapter.getCount() > 0) {
						state = LoadState.NO_MORE_DATA;
					} else {
						state = LoadState.NO_DATA;
					}
				}
			} catch (JSONException e) {
				if (messageAdapter.getCount() > 0) {
					state = LoadState.NO_MORE_DATA;
				} else {
					state = LoadState.NO_DATA;
				}
			}
		} else if (1 == tab) {// 圈子
			List<CircleInfo> list = new ArrayList<CircleInfo>();
			try {
				JSONArray ja = new JSONObject(response)
						.getJSONArray("response_params");

				// An empty array simply skips the loop and falls through to the count checks
				// below.
				for (int i = 0; i < ja.length(); i++) {
					CircleInfo entity = new CircleInfo();
					JSONObject jb = ja.getJSONObject(i);
					entity.img = JsonUtils.optString(jb, "img", "");
					entity.cid = JsonUtils.optString(jb, "cid", "");
					entity.name = JsonUtils.optString(jb, "c_name", "");
					entity.memberCount = JsonUtils.optInt(jb, "c_member", 0);//圈子成员
					entity.messageCount = JsonUtils.optInt(jb, "message_num", 0);
					// is_join defaults to 1 when the key is missing, unlike the other counters,
					// which default to 0.
					entity.isJoin = JsonUtils.optInt(jb, "is_join", 1);//是否加入该圈子
					entity.newPost = JsonUtils.optInt(jb, "new_post", 0);
					list.add(entity);
				}
				if (list.size() > 0) {
					circleAdapter.addAll(list);
					state = LoadState.OK;
				} else {
					if (circleAdapter.getCount() > 0) {
						state = LoadState.NO_MORE_DATA;
					} else {
						state = LoadState.NO_DATA;
					}
				}
			} catch (Exception e) {
				if (circleAdapter.getCount() > 0) {
					state = LoadState.NO_MORE_DATA;
				} else {
					state = LoadState.NO_DATA;
				}
			}
		} else {// 朋友
			List<FriendInfo> list = new ArrayList<FriendInfo>();
			try {
				JSONObject jo = new JSONObject(response);
				// For friends, response_params is an object and the list sits under its friends
				// key. A missing friends key gives an empty result, while a missing
				// response_params throws.
				JSONArray ja = JsonUtils.optJSONArray(
						jo.getJSONObject("response_params"), "friends", null);
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						FriendInfo entity = new FriendInfo();
						JSONObject jb = ja.getJSONObject(i);
						entity.uid = JsonUtils.optString(jb, "uid", "");//用户id
						entity.avatarUrl = JsonUtils.optString(jb, "img", "");//用户图片
						entity.name = JsonUtils.optString(jb, "username", "");//用户名
						entity.description = JsonUtils.optString(jb, "user_detail", "");//用户描述
						entity.unread = JsonUtils.optInt(jb, "unread", 0);
						entity.concern = JsonUtils.optInt(jb, "concern", 0);//是否关注
						entity.circles = new ArrayList<CircleInfo>();
						// Each friend's circles keep only cid and name.
						JSONArray circleArray = JsonUtils.optJSONArray(jb, "user_circles", null);
						if (circleArray != null) {
							for (int j = 0; j < circleArray.length(); j++) {
								JSONObject object = circleArray.getJSONObject(j);
								CircleInfo entity2 = new CircleInfo();
								entity2.cid = JsonUtils.optString(object, "cid", "");
								entity2.name = JsonUtils.optString(object, "c_name", "");
								entity.circles.add(entity2);
							}
						}

						list.add(entity);
					}
				}

				if (list.size() > 0) {
					friendAdapter.addAll(list);
					state = LoadState.OK;
				} else {
					if (friendAdapter.getCount() > 0) {
						state = LoadState.NO_MORE_DATA;
					} else {
						state = LoadState.NO_DATA;
					}
				}

			} catch (Exception e) {
				// Only this branch turns a failure with nothing loaded into ERROR instead of
				// NO_DATA, so the no-network view with its retry tap appears.
				if (friendAdapter.getCount() > 0) {
					state = LoadState.NO_MORE_DATA;
				} else {
					// 请求出错,需要进行重试处理,可能是解析错误
					state = LoadState.ERROR;
				}
			}
		}
		return state;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Receives every outcome from the response handler, not only errors, and maps each LoadState
	 * to whichever of the list, no-data and no-network views is visible. Every state except
	 * LOADING also ends both the header and the footer spinner.
	 */
	@Override
	public void handleRequestError(LoadState state, int statusCode) {
		super.handleRequestError(state, statusCode);
		if (LoadState.ERROR == state) {
			// Undoes the increment made by onFooterRefresh, so the next pull asks for the page
			// that failed, and page never drops below 1. Example: a failed load of page 3 leaves
			// page at 2, and the next pull asks for page 3 again.
			if (page > 1) {
				page--;
			}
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
			// Earlier pages stay loaded, so the list stays visible and a toast marks the end.
			ToastUtil.showToast(getActivity(), R.string.arrive_end_text);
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
			// LOADING changes only visibility and leaves the spinners running.
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a tapped row to its item in the tab's adapter and opens the matching screen: message
	 * detail by mid, circle detail by cid, or the user's profile by uid.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		switch (tab) {
		// The position is shifted back by the header count that the message adapter reports for it
		// before the item is looked up.
		case 0: {
			// 动态
			CircleMessage entity = (CircleMessage) messageAdapter
					.getItem(position- messageAdapter.getCircleHeaderCount(position));
			if (entity != null) {
				Intent intent = new Intent(getActivity(),
						CircleMessageDetailActivity.class);
				intent.putExtra("mid", entity.mid);
				startActivity(intent);
			}
		}
			break;
		case 1: {
			// 圈子
			CircleInfo entity = (CircleInfo) circleAdapter.getItem(position);
			if (entity != null) {
				Intent intent = new Intent(getActivity(),
						CircleDetailActivity.class);
				intent.putExtra("cid", entity.cid);
				startActivity(intent);
			}
		}
			break;
		case 2:
		case 3: {
			// 朋友
			FriendInfo entity = (FriendInfo) friendAdapter.getItem(position);
			if (entity != null) {
				ActivityNavigator.startUserInfo(getActivity(), entity.uid);
			}

		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both empty-state views trigger the same top refresh, which starts again from page 1
		// through onHeaderRefresh.
		switch (v.getId()) {
		case R.id.container_no_data:
		case R.id.container_no_network: {
			// 运行该方法,会触发目标方法
			refreshView.headerRefreshing();
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Starts over: page goes back to 1 and the tab's adapter is emptied before the request,
		// because parseResponse only appends.
		page = 1;
		switch (tab) {
		case 0:
			messageAdapter.clear();
			break;
		case 1: {
			circleAdapter.clear();
		}
			break;
		case 2:
			friendAdapter.clear();
			break;
		case 3:
			friendAdapter.clear();
			break;
		default:
			break;
		}
		requestData(true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the next page; if that load fails, handleRequestError steps page back.
		page++;
		requestData(false);
	}

	// 已加入圈子和退出圈子的事件处理
	@Override
	public void onEventMainThread(BaseEvent event) {
		// The onEventMainThread name makes EventBus deliver these on the main thread. The casts
		// tie type 2 to a join, 6 to a quit and 7 to a message delete, and the null checks skip
		// events for adapters this tab never created.
		switch (event.getEventType()) {
		case 2: {
			JoinCircleSuccessEvent e = (JoinCircleSuccessEvent) event;
			// When markNewPost returns false, the whole list is reloaded from page 1 instead.
			if (circleAdapter != null) {
				// 是否成功刷新
				boolean hasRefresh = circleAdapter.markNewPost(e.mCid);
				if (hasRefresh == false) {
					refreshView.headerRefreshing();
				}

			}
			break;
		}
		case 6: {
			QuitCircieEvent e = (QuitCircieEvent) event;
			if (circleAdapter != null) {
				circleAdapter.removeById(e.mCid);
				// Removing the last circle reveals the no-data view.
				if (circleAdapter.getCount() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		case 7: {
			DelCircleMsgSuccessEvent e = (DelCircleMsgSuccessEvent) event;
			if (messageAdapter != null) {
				messageAdapter.removeMessage(e.mid);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the share dialog for a message, or sends a signed-out user to LoginActivity instead.
	 * The share title is the message title, or the app name when the title is empty.
	 */
	@Override
	public void onMessageClick(CircleMessage entity) {
		if (entity != null) {
			if (!ParamTable.getBoolean(getActivity(),
					ParamTable.ParamKey.islogin, false)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(getActivity(), null);
				}
				if (shareDialog != null) {
					String url = "http://portal.example/web/circle?id=" + entity.mid;
					// 分享标题
					String title = entity.title;
					StringBuilder contentShare = new StringBuilder();
					if (TextUtils.isEmpty(entity.title)) {
						title = getString(R.string.app_name);
					}

					String image = null;
					try {
						// content is parsed as a JSON array of parts, each with a type t and a
						// value val: type 1 appends text and type 2 adds a picture path prefixed
						// with the service host. Example:
						// [{"t":1,"val":"Hi"},{"t":2,"val":"a.jpg"}] gives the text "Hi" and the
						// first image host + "a.jpg". If the content does not parse, the exception
						// is swallowed and only what was gathered before the failure is kept.
						JSONArray array = new JSONArray(entity.content);
						List<String> images = new ArrayList<String>();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								int t = JsonUtils.optInt(jo, "t", 0);
								switch (t) {
								case 1: {// 文类型
									String val = JsonUtils.optString(jo, "val",
											"");
									if (!TextUtils.isEmpty(val)) {
										contentShare.append(val);
									}
								}
									break;
								case 2: {// 图片类型
									String val = JsonUtils.optString(jo, "val",
											"");
									if (!TextUtils.isEmpty(val)) {
										images.add("http://service.example/" + val);
									}
								}
									break;
								default:
									break;
								}
							}
						}
						if (images.size() > 0) {
							image = images.get(0);
						}

					} catch (Exception e) {
					}
					// The image comes from the first content picture, then entity.img, and
					// otherwise a fixed drawable reference.
					String shareImage = null;
					if (!TextUtils.isEmpty(image)) {
						shareImage = image;
					} else if (!TextUtils.isEmpty(entity.img)) {
						shareImage = entity.img;
					} else {
						shareImage = "drawable://2130837587";
					}
					shareDialog.show(listView, title, contentShare.toString(),
							shareImage, url, entity.mid, "word");
				}
			}

		}

	}

	/**
	 * Switches the list to another user; an empty uid is ignored. The new uid is also written into
	 * the arguments so a recreated fragment keeps it, then the tab's adapter is cleared and a top
	 * refresh reloads from page 1. The null checks allow the call before onActivityCreated has
	 * built the adapter or onCreateView has built the refresh view.
	 */
	@Override
	public void setLookUid(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			this.lookUid = uid;
			getArguments().putString("uid", uid);
			switch (tab) {
			case 0:
				if(messageAdapter != null){
					messageAdapter.clear();
				}
				break;
			case 1:
				if(circleAdapter != null){
					circleAdapter.clear();
				}
				break;
			case 2:
				if(friendAdapter != null){
					friendAdapter.clear();
				}
				break;
			case 3:
				if(friendAdapter != null){
					friendAdapter.clear();
				}
				break;
			default:
				break;
			}
			if(refreshView != null){
				refreshView.headerRefreshing();			
			}
		}
	}
}
