/*
 * Shows another user's profile. The viewed id comes from the intent and the own id from
 * ParamTable. A pull-to-refresh calls loadUserInfo, which posts both ids. parseResponse fills one
 * reused FriendDetail and redraws it through refreshUi, then handleResult picks which of the
 * content, no-data or no-network views is shown and ends the refresh. The follow button toggles
 * follow state through addFriend. The four counter rows hand tab index 0 to 3, plus all four
 * counts, to ActivityNavigator.startUserMessage.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.BabyInfo;
import com.mivara.wanfantian.bean.FriendDetail;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.OnResponseListener;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.FlowLayout;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	
	public static final String TAG = UserInfoActivity.class.getSimpleName();

	private View backButton = null, rightButton = null;

	private ImageView avatarView;
	private TextView nameView, descView, subjectView;
	Button focusButton;
	private TextView messageView, circleView, focusNumView, fansNumView;

	private PullToRefreshView refreshView = null;

	private FlowLayout tagsLayout = null;
	private ScrollView scrollView = null;

	private View noDataView, noNetworkView;
	private DisplayImageOptions imageOptions;
	private LayoutInflater inflater = null;

	/**
	 * 被查看用户的ID
	 */
	public String lookUid;

	/**
	 * 被查看用户的详情
	 */
	FriendDetail userInfo = null;

	/**
	 * Own user id, or an empty string when none is stored; compared with lookUid to tell whether
	 * this is one's own profile.
	 */
	public String myUid;

	/**
	 * Starts true and becomes false only when a follow request is sent; addFriend returns early
	 * only when userInfo is null and this is false.
	 */
	boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		// initData must run first: onPreLoad starts the header refresh whose request reads lookUid
		// and myUid, and refreshUi later needs inflater and imageOptions.
		initData();
		onPreLoad();
	}

	/**
	 * 初始化数据状态
	 */
	public void initData() {
		inflater = getLayoutInflater();
		myUid = ParamTable.getString(this, ParamTable.ParamKey.UID, "");
		Intent intent = getIntent();
		if (intent != null) {
			lookUid = intent.getStringExtra("lookuid");
		}

		// finish() only schedules closing, so onCreate carries on and onPreLoad still runs.
		if (lookUid == null) {
			finish();
		}

		// Shared by the profile avatar and every baby item: cached in memory and on disk, default
		// small avatar while loading or on failure, drawn with a 200-pixel corner radius.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.ico_avater_default_small)
				.showImageOnFail(R.drawable.ico_avater_default_small)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		rightButton = findViewById(R.id.ibtn_right);
		rightButton.setOnClickListener(this);

		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		refreshView.setFootEndber(false);
		refreshView.setOnHeaderRefreshListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		avatarView = (ImageView) findViewById(R.id.iv_icon);

		nameView = (TextView) findViewById(R.id.tv_name);
		descView = (TextView) findViewById(R.id.tv_description);
		subjectView = (TextView) findViewById(R.id.tv_subject);

		focusButton = (Button) findViewById(R.id.btn_foc);

		messageView = (TextView) findViewById(R.id.tv_message);
		circleView = (TextView) findViewById(R.id.tv_circle);
		focusNumView = (TextView) findViewById(R.id.tv_foc_num);
		fansNumView = (TextView) findViewById(R.id.tv_fas);

		tagsLayout = (FlowLayout) findViewById(R.id.fl_tags);

		noDataView = findViewById(R.id.container_no_data);
		noDataView.setOnClickListener(this);
		noNetworkView = findViewById(R.id.container_no_network);
		noNetworkView.setOnClickListener(this);

		// 消息
		findViewById(R.id.ll_msg).setOnClickListener(this);
		findViewById(R.id.ll_circlie).setOnClickListener(this);
		findViewById(R.id.ll_friends).setOnClickListener(this);
		findViewById(R.id.ll_fans).setOnClickListener(this);

		// Same call the no-data and no-network views use to retry; loading goes through the header
		// refresh listener, which calls loadUserInfo.
		refreshView.headerRefreshing();
	}

	/**
	 * 刷新数据
	 */
	public void refreshUi() {
		// myUid defaults to an empty string and is never null, so equals is called on it; on one's
		// own profile the chat button is removed while the follow button is hidden but keeps its
		// space.
		if (myUid.equals(lookUid)) {
			rightButton.setVisibility(View.GONE);
			focusButton.setVisibility(View.INVISIBLE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			focusButton.setVisibility(View.VISIBLE);

			rightButton.setOnClickListener(this);
			focusButton.setOnClickListener(this);
		}

		// userInfo stays null until the first successful parse, so before that only the button
		// visibility changes.
		if (userInfo != null) {
			ImageLoader.getInstance().displayImage(userInfo.img, avatarView,
					imageOptions);

			nameView.setText(CommonUtils.maskMobileNumber(userInfo.username));
			// Any nonzero sex shows the women icon; only 0 shows the man icon.
			if (userInfo.sex != 0) {
				nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources()
								.getDrawable(R.drawable.women_icon), null);
			} else {
				nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.man_icon),
						null);
			}

			descView.setText(String.format("UID:%s", userInfo.uid));

			// A null or empty signature falls back to a fixed placeholder text.
			if (TextUtils.isEmpty(userInfo.signature)) {
				subjectView.setText("\u8be5\u7528\u6237\u8fd8\u6ca1\u6709\u7559\u4e0b\u4efb\u4f55\u75d5\u8ff9");
			} else {
				subjectView.setText(userInfo.signature);
			}

			// 0 means not followed; any other value gets the opposite label, matching the 1 and 0
			// that addFriend writes.
			if (userInfo.isLike == 0) {
				focusButton.setText("\u52a0\u5173\u6ce8");
			} else {
				focusButton.setText("\u53d6\u6d88\u5173\u6ce8");
			}

			messageView
					.setText(String.format("%d", userInfo.postNum));
			circleView.setText(String.format("%d", userInfo.circleNum));
			focusNumView
					.setText(String.format("%d", userInfo.concernNum));
			fansNumView.setText(String.format("%d", userInfo.concernedNum));

			// Baby items are rebuilt on every refresh, so the old views are removed first to avoid
			// duplicates.
			tagsLayout.removeAllViews();

			Date now = new Date(TimeCounter.getInstance().getCurrentTime());
			for (int i = 0; i < userInfo.babyList.size(); i++) {
				BabyInfo b = userInfo.babyList.get(i);
				View itemView = inflater.inflate(R.layout.baby_info_item, null);
				ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
				TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				TextView tv_age = (TextView) itemView.findViewById(R.id.tv_age);
				TextView tv_birth = (TextView) itemView.findViewById(R.id.tv_birth);
				ImageView iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);

				tv_name.setText(b.name);
				// birthday is in milliseconds, converted from seconds in parseResponse.
				Date date = new Date(b.birthday);
				// Year difference minus one when this year's birthday, checked by month and then
				// day, is still ahead. Example: born on the 20th, checked on the 19th of the same
				// month five years later gives 5 - 1 = 4; on the 20th it gives 5.
				int age = now.getYear() - date.getYear();
				if (now.getMonth() < date.getMonth()
						|| (now.getMonth() == date.getMonth() && now.getDate() < date.getDate())) {
					age--;
				}
				tv_age.setText(String.format("%d\u5c81", age));
				tv_birth.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
				ImageLoader.getInstance().displayImage(b.img, iv_img,
						imageOptions);
				// Only 2 shows the female icon; the parser defaults a missing baby sex to 1, which
				// shows male.
				if (b.sex == 2) {
					iv_sex.setImageResource(R.drawable.ico_female);
				} else {
					iv_sex.setImageResource(R.drawable.ico_male);
				}
				tagsLayout.addView(itemView);
			}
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

	/**
	 * If not yet followed, posts both ids to the add endpoint at once; otherwise asks for
	 * confirmation and then posts to the delete endpoint. When response_params.result is true,
	 * isLike and the button label flip. Any parse failure counts as no success. The loading
	 * indicator is dismissed in both success and failure callbacks.
	 */
	public void addFriend() {
		if (userInfo == null && !firstLoad) {
			return;
		}

		if (userInfo.isLike == 0) {
			JSONObject data = new JSONObject();
			firstLoad = false;
			try {
				data.put("uid", myUid); // 注册用户ID
				data.put("like_uid", lookUid);// 被关注用户ID
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 加载url
			showLoadingMessage(R.string.sending_msg_text);
			ApiClient.getInstance().post(this,
					"http://api.example/social/friend/addfriend",
					data, new OnResponseListener() {

						@Override
						public void onSuccess(String value) {
							// Stays false when the body is not JSON, lacks response_params, or has
							// no true result.
							boolean success = false;
							try {
								JSONObject res = new JSONObject(value)
										.getJSONObject("response_params");
								success = JsonUtils.optBoolean(res, "result",
										false);
							} catch (Exception e) {
							}

							if (success) {
								// Only the local copy changes; the counters stay as they were
								// until the next refresh.
								userInfo.isLike = 1;
								if (focusButton != null) {
									focusButton.setText("\u53d6\u6d88\u5173\u6ce8");
								}
								ToastUtil.showToast(UserInfoActivity.this,
										"关注已经成功");

							} else {
								ToastUtil.showToast(UserInfoActivity.this,
										"关注未成功");
							}
							dismissLoading();
						}

						@Override
						public void onFailure(String content) {
							dismissLoading();
						}

					});
		} else {
			// Unfollowing needs confirmation; cancel does nothing.
			DialogUtils.showConfirmDialog(this, "\u63d0\u793a", "\u53d6\u6d88\u5173\u6ce8\u540e\uff0c\u8be5\u7528\u6237\u5c06\u4ece\u4f60\u7684\u73a9\u4f34\u5217\u8868\u4e2d\u79fb\u9664",
					new BaseActivity.OnOkClickListener() {

						@Override
						public void OnOkClickListener() {
							JSONObject data = new JSONObject();
							try {
								data.put("uid", myUid); // 注册用户ID
								data.put("like_uid", lookUid);// 被关注用户ID
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// 加载url
							showLoadingMessage(R.string.sending_msg_text);
							ApiClient.getInstance().post(
									UserInfoActivity.this,
									"http://api.example/social/friend/delfriend", data,
									new OnResponseListener() {

										@Override
										public void onSuccess(String value) {
											boolean success = false;
											try {
												JSONObject res = new JSONObject(
														value)
														.getJSONObject("response_params");
												success = JsonUtils
														.optBoolean(res, "result",
																false);
											} catch (Exception e) {
											}

											if (success) {
												ToastUtil.showToast(
														UserInfoActivity.this,
														"关注已经成功");
												// Mirrors the follow branch: local state and label
												// go back to not followed.
												userInfo.isLike = 0;
												if (focusButton != null) {
													focusButton.setText("\u52a0\u5173\u6ce8");
												}
											} else {
												ToastUtil.showToast(
														UserInfoActivity.this,
														"关注未成功");
											}

											dismissLoading();
										}

										@Override
										public void onFailure(String content) {
											dismissLoading();
										}

									});
						}

						@Override
						public void OnCancelClickListener() {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ibtn_right:// 发送消息
			if (userInfo != null) {
				if (checkLogin()) {
					// 私信
					ActivityNavigator.startChat(this, Integer.parseInt(userInfo.uid.trim()),
							userInfo.img, userInfo.username);
				}
			}
			break;
		// Both empty-state views retry by restarting the header refresh.
		case R.id.container_no_data:
		case R.id.container_no_network:
			refreshView.headerRefreshing();
			break;
		case R.id.ll_msg: {
			if (userInfo != null) {
				// Tab 0; every counter row passes the same four counts and differs only in this
				// index.
				ActivityNavigator.startUserMessage(this,// 用户的发言
						userInfo.uid, userInfo.username, 0,
						userInfo.postNum, userInfo.circleNum, userInfo.concernNum, userInfo.concernedNum);
			}
		}
			break;
		case R.id.btn_foc:
			// Following needs a login; addFriend also relies on userInfo having been loaded.
			if (checkLogin()) {
				// 关注好友
				addFriend();
			}
			break;
		case R.id.ll_circlie:
			if (userInfo != null) {
				ActivityNavigator.startUserMessage(this,// 用户的圈子
						userInfo.uid, userInfo.username,
						1, userInfo.postNum,
						userInfo.circleNum, userInfo.concernNum, userInfo.concernedNum);
			}
			break;
		case R.id.ll_friends:
			if (userInfo != null) {
				ActivityNavigator.startUserMessage(this,// 用户的关注
						userInfo.uid, userInfo.username,
						2, userInfo.postNum,
						userInfo.circleNum, userInfo.concernNum, userInfo.concernedNum);
			}
			break;
		case R.id.ll_fans:
			if (userInfo != null) {
				ActivityNavigator.startUserMessage(this,// 用户的粉丝
						userInfo.uid, userInfo.username, 3,
						userInfo.postNum, userInfo.circleNum, userInfo.concernNum, userInfo.concernedNum);
			}
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadUserInfo();
	}

	/**
	 * Posts the viewed and own ids. On success the raw body goes through parseResponse, and its
	 * state drives handleResult; any request failure maps to ERROR. Both paths pass loadType 0.
	 */
	public void loadUserInfo() {
		JSONObject data = new JSONObject();
		try {
			data.put("to_uid", lookUid);// 被查看用户ID
			data.put("uid", myUid);// 用户ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.getInstance().post(this,
				"http://api.example/social/friend/detailfriend",
				data, new OnResponseListener() {

					@Override
					public void onSuccess(String value) {
						handleResult(parseResponse(value), 0);
					}

					@Override
					public void onFailure(String content) {
						handleResult(LoadState.ERROR, 0);
					}

				});
	}

	@Override
	public void handleResult(LoadState loadState, int loadType) {
		super.handleResult(loadState, loadType);

		if (LoadState.ERROR == loadState) {
			noNetworkView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == loadState) {
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == loadState) {
			// 数据已满
			ToastUtil.showToast(this, R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == loadState) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == loadState) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected LoadState parseResponse(String resultString) {
		try {
			JSONObject response = new JSONObject(resultString)
					.getJSONObject("response_params");

			// Created on the first parse and reused afterwards; babyList gets a list here if
			// FriendDetail leaves it null.
			if (userInfo == null) {
				userInfo = new FriendDetail();
				if (userInfo.babyList == null) {
					userInfo.babyList = new ArrayList<BabyInfo>();
				}
			}

			userInfo.uid = JsonUtils.optString(response, "uid", "");// 好友ID
			userInfo.img = JsonUtils.optString(response, "img", "");// 好友头像
			userInfo.username = JsonUtils.optString(response, "username", "");// 用户名称
			userInfo.userDetail = JsonUtils.optString(response, "user_detail", "");// 用户详情
			userInfo.signature = JsonUtils.optString(response, "signature", "");// 个人签名
			userInfo.isLike = JsonUtils.optInt(response, "is_like", 0);// 是否已关注：0-没关注
			userInfo.postNum = JsonUtils.optInt(response, "post_num", 0);// 发表数量
			userInfo.circleNum = JsonUtils.optInt(response, "c_num", 0);// 所在圈子数量
			userInfo.concernNum = JsonUtils.optInt(response, "concern_num", 0);// 关注数量
			userInfo.concernedNum = JsonUtils.optInt(response,
					"concerned_num", 0);// 被关注数量
			userInfo.sex = JsonUtils.optInt(response, "sex", 0);// 性别

			JSONArray babyListJson = JsonUtils.optJSONArray(response, "baby_list",
					null);// 宝宝相关信息LIST

			// Cleared before the refill so a refresh replaces the list instead of appending; a
			// missing or empty baby_list leaves it empty.
			userInfo.babyList.clear();
			if (babyListJson != null && babyListJson.length() > 0) {
				for (int i = 0; i < babyListJson.length(); i++) {
					JSONObject bj = babyListJson.getJSONObject(i);
					BabyInfo b = new BabyInfo();
					b.id = JsonUtils.optString(bj, "id", "");// baby ID
					b.name = JsonUtils.optString(bj, "name", "");// 姓名
					b.img = JsonUtils.optString(bj, "img", "");// 头像URL
					b.sex = JsonUtils.optInt(bj, "sex", 1);
					// Seconds to milliseconds, for example 1,500,000,000 becomes
					// 1,500,000,000,000; a missing birth gives 0.
					b.birthday = JsonUtils.optLong(bj, "birth", 0L) * 1000L;// 出生日期，秒转毫秒
					userInfo.babyList.add(b);
				}
			}

			// Inside the try, so an exception while drawing also reports ERROR; it runs before
			// handleResult changes visibility.
			refreshUi();
		} catch (Exception e) {
			return LoadState.ERROR;
		}

		return LoadState.OK;
	}
}
