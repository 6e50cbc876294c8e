/*
 * Shows one social post, picked by the "mid" extra of the starting intent, with its author,
 * content blocks, attached object card and a paged comment list, and lets the user like, comment
 * on, share or delete it. onCreate binds every view in onPreLoad and then asks the pull-to-refresh
 * view to refresh. A header pull clears the comments and calls loadDetail(true); a footer pull
 * calls loadDetail(false) to page on from the last comment held. parseResponse turns the server
 * JSON into a LoadState, and handleResult switches the empty, no-network and list panels by that
 * state. The post header is rebuilt only while the comment view holds no comments, so its count
 * doubles as the first-load flag. The like state, counts, share text and share image are kept in
 * fields between loads.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.MessageObject;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CircleStateCommentView;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMessageDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Panel shown for the NO_DATA state; tapping it refreshes again.
	 */
	View noDataView;
	
	/**
	 * Panel shown for the ERROR state; tapping it refreshes again.
	 */
	View noNetworkView;
	
	/**
	 * Drives both loading directions: the header pull reloads everything and the footer pull loads
	 * more comments.
	 */
	PullToRefreshView refreshView;
	
	/**
	 * Holds the post title and the text and image blocks built from the "msg" array; emptied
	 * before each rebuild.
	 */
	LinearLayout contentContainer = null;
	
	/**
	 * Card for the object attached to the post; shown only when msg_type is above 1 and object
	 * data has been parsed.
	 */
	View placeInfoView = null;
	
	/**
	 * Divider that is shown and hidden together with placeInfoView.
	 */
	View lineView = null;
	
	// 整个信息的容器
	LinearLayout listContainer = null;
	
	// 点赞，评论条
	LinearLayout commentBar = null;
	
	// 商圈用户头像
	DisplayImageOptions avatarOptions;
	
	/**
	 * Thumbnail and title of the attached object, filled from circleObject.
	 */
	ImageView placeImageView = null;
	TextView placeNameView = null;
	
	/**
	 * Comment input and send button; the send click posts the typed text as a single text item.
	 */
	EditText commentEdit = null;
	Button sendButton = null;

	// 用户头像
	ImageView imageView = null;
	// 用户昵称
	TextView userNameView = null;
	// 用户签名
	TextView userDetailView = null;
	// 发布时间
	TextView timeView = null;
	//商圈标示
	TextView circleLabelView = null;
	//商圈名字
	TextView circleNameView = null;
	//badge
	TextView circleLabelBadge = null;

	// 赞掉条
	TextView likeView = null;
	// 评论条
	TextView commentView = null;
	// 分享条
	TextView shareView = null;
	// 删除动态
	TextView deleteView = null;
	
	//ScrollView
	ScrollView scrollView = null;

	//文字评论条
	CircleStateCommentView answerInfoView = null;

	/**
	 * Post id from the intent; sent with every request and added to the share link. It stays null
	 * if the intent has no "mid" extra.
	 */
	String messageId = null;

	/**
	 * 0 means the current user has not liked the post. This picks the like endpoint or the
	 * remove-like endpoint and the icon that is shown.
	 */
	int likeState = 0;
	/**
	 * Counts from the response; a count of 0 or less is shown as the placeholder text instead of a
	 * number.
	 */
	int answerNum = 0;
	int likeNum = 0;

	/**
	 * Share thumbnail and text. The thumbnail is only filled while it is null, so after the first
	 * load a refresh keeps the old value.
	 */
	String shareImageUrl = null;
	String shareText = null;

	/**
	 * Created lazily the first time a response carries object_data, then reused and overwritten
	 * field by field on later loads.
	 */
	MessageObject circleObject = null;
	
	// 分享窗口
	private ShareDialog shareDialog;
	// 缩略图显示配置
	private DisplayImageOptions thumbImageOptions;
	// 内容图显示配置
	DisplayImageOptions contentImageOptions;

	/**
	 * setContentView must run before onPreLoad, because onPreLoad looks up every view in this
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_message_detail);
		onPreLoad();
	}

	@Override
	protected void onPreLoad() {
		// The intent can be null here, and then messageId stays null.
		Intent intent = getIntent();
		if (intent != null) {
			messageId = intent.getStringExtra("mid");
		}

		ImageButton backView = (ImageButton) findViewById(R.id.btn_back);
		
		TextView titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("发言详情");
		
		// Three image option sets: avatars and thumbnails are cached on disk with a default
		// picture for empty or failed URLs; content images also cache in memory, show a
		// placeholder while loading and are stretched to the view's exact size.
		avatarOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ico_avatar_default)
			.showImageOnFail(R.drawable.ico_avatar_default).build();
		thumbImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ico_default_w280)
			.showImageOnFail(R.drawable.ico_default_w280).build();
		contentImageOptions = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ico_default_w720).showImageOnLoading(
					R.drawable.ico_default_w720)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.ico_default_w720).build();

		// 内容区域容器
		contentContainer = (LinearLayout) findViewById(R.id.detail_container);
		noDataView = findViewById(R.id.container_no_data);
		noNetworkView = findViewById(R.id.container_no_network);
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		
		// 回答信息容器
		answerInfoView = (CircleStateCommentView) findViewById(R.id.ll_answer_info);
		
		placeInfoView = findViewById(R.id.ll_place_info);
		lineView = (View) findViewById(R.id.line_id);
		
		listContainer = (LinearLayout) findViewById(R.id.linearlayout);
		commentBar = (LinearLayout) findViewById(R.id.ll_comment_bar);
		
		placeImageView = (ImageView) findViewById(R.id.iv_place_img);
		placeNameView = (TextView) findViewById(R.id.tv_place_name);
		
		imageView = (ImageView) findViewById(R.id.iv_img);
		circleLabelView = (TextView) findViewById(R.id.tv_circle_lable);
		circleNameView = (TextView) findViewById(R.id.tv_circle_name);
		circleLabelBadge = (TextView) findViewById(R.id.tv_circle_lable);
		timeView = (TextView) findViewById(R.id.tv_circle_time);
		likeView = (TextView) findViewById(R.id.tv_like_id);
		commentView = (TextView) findViewById(R.id.tv_comment_id);
		shareView = (TextView) findViewById(R.id.tv_share_id);
		deleteView = (TextView) findViewById(R.id.tv_delete_id);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		userDetailView = (TextView) findViewById(R.id.tv_user_detail);
		
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		sendButton = (Button) findViewById(R.id.btn_send_comment);
		// This activity is the click listener for most controls, and onClick tells them apart by
		// view id.
		sendButton.setOnClickListener(this);
		
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		noDataView.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);
		placeInfoView.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Starts the first load through the pull-to-refresh view. The empty and no-network panels
		// use the same call to retry.
		refreshView.refresh();
	}

	/**
	 * 加载数据
	 */
	protected void loadDetail(boolean isRefresh) {
		// Builds the body {mid, uid[, last_repid]}. A refresh sends no last_repid, so the server
		// starts from the first comment. A footer load sends the repid of the last comment held;
		// if none is held yet it is left out. uid falls back to "0" when no UID is stored.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mid", messageId);
			if (!isRefresh) {
				CommentItem2 comment = answerInfoView.getLastComment();
				if (comment != null) {
					jsonObject.put("last_repid", comment.repid);
				}
			}
			jsonObject.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
			final String url = "http://api.example/social/post/detailpost";
			ApiClient.getInstance().postJson(this, url, jsonObject, new DetailResponseHandler(this));
		} catch (JSONException e) {
			// A request that cannot be built is reported as NO_DATA, so the no-data panel is
			// shown.
			handleResult(LoadState.NO_DATA, 404);
		}
	}
	
	/**
	 * Parses the detail response. The post header and content are parsed only on the first load;
	 * comments are parsed on every load and added to answerInfoView.
	 */
	@Override
	protected LoadState parseResponse(String jsonString) {
		LoadState result = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject paramsObject = jsonObject.getJSONObject("response_params");
			// 首次加载
			if (answerInfoView.getCount() <= 0) {
				String imgUrl = JsonUtils.optString(paramsObject, "img", "");
				// The server sends seconds and the formatter takes milliseconds, e.g. 90 becomes
				// 90000.
				long timestamp = JsonUtils.optLong(paramsObject, "time", 0) * 1000L;
				String username = JsonUtils.optString(paramsObject, "username", "");
				String usersign = JsonUtils.optString(paramsObject, "user_detail", "");
				
				JsonUtils.optString(paramsObject, "cid", "");
				String circleName = JsonUtils.optString(paramsObject, "c_name", "");
				
				String contentTitle = JsonUtils.optString(paramsObject, "title", "");
				
				// Final so the avatar click listener below can capture it.
				final String userId = JsonUtils.optString(paramsObject, "uid", "");
				JSONArray msgArray = JsonUtils.optJSONArray(paramsObject, "msg", (JSONArray)null);
				answerNum = JsonUtils.optInt(paramsObject, "answer_num", 0);
				likeNum = JsonUtils.optInt(paramsObject, "like_num", 0);
				likeState = JsonUtils.optInt( paramsObject, "is_like", 0);
				
				ImageLoader.getInstance()
					.displayImage(imgUrl, imageView, avatarOptions);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityNavigator.startUserInfo(CircleMessageDetailActivity.this, userId);
					}
				});
					
				timeView.setText(CommonUtils.formatTimeAgo(timestamp));
				userNameView.setText(CommonUtils.maskMobileNumber(username));
				userDetailView.setText(usersign);
				// INVISIBLE rather than GONE keeps the badge's space in the layout when there is
				// no circle name.
				if(TextUtils.isEmpty(circleName)){
					circleLabelBadge.setVisibility(View.INVISIBLE);
				}else {
					circleLabelBadge.setVisibility(View.VISIBLE);
				}
				circleNameView.setText(circleName);
				
				likeView.setText(likeNum > 0 ? ("" + likeNum) : "暂无");
				commentView.setText(answerNum > 0 ? ("" + answerNum) : "暂无");
				// An is_like value of 0 shows the unliked icon; any other value shows the liked
				// icon.
				if (likeState == 0) {
					likeView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.circle_unlike_icon), null, null, null);
				} else {
					likeView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.circle_like_icon), null, null, null);
				}
				likeView.setOnClickListener(this);
				
				
				// The delete action appears only when the poster's uid equals the stored UID;
				// otherwise the view is removed from layout.
				if (userId.equals(ParamTable.getString(this, ParamKey.UID, ""))) {
					deleteView.setVisibility(View.VISIBLE);
					deleteView.setOnClickListener(this);
				} else {
					deleteView.setVisibility(View.GONE);
				}
				
				JSONObject objectDataObject = JsonUtils.optJSONObject(paramsObject,
						"object_data", (JSONObject) null);
					
				if (objectDataObject != null) {
					if (circleObject == null) {
						circleObject = new MessageObject();
					}
					circleObject.objectId = JsonUtils.optString(objectDataObject,
							"object_id", "");
					
					circleObject.objectTitle = JsonUtils.optString(objectDataObject,
							"object_title", "");
					circleObject.objectTicket = JsonUtils.optInt(objectDataObject,
							"object_ticket", 0);
					circleObject.objectImg = JsonUtils.optString(objectDataObject,
							"object_img", "");

				}

				// For example msg_type 2 with object data shows the card, while msg_type 0 or 1
				// hides it. circleObject can also come from an earlier load.
				int type = JsonUtils.optInt( paramsObject, "msg_type", 0);
				
				if (circleObject != null && type > 1) {
					placeInfoView.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(circleObject.objectImg, placeImageView,thumbImageOptions);
					placeNameView.setText(circleObject.objectTitle);
					placeInfoView.findViewById(R.id.tv_circle).setVisibility(View.INVISIBLE);
					placeInfoView.findViewById(R.id.tv_distance).setVisibility(View.INVISIBLE);
					// Replaces the activity-level listener set in onPreLoad with one that carries
					// the message type.
					placeInfoView.setOnClickListener(new PlaceInfoClickListener(this, type));
				} else {
					lineView.setVisibility(View.GONE);
					placeInfoView.setVisibility(View.GONE);
				}
				
				// Clearing first keeps a rebuilt header from adding its blocks twice.
				contentContainer.removeAllViews();

				// The title, if any, goes first in black, above the grey body text.
				if (!TextUtils.isEmpty(contentTitle)) {
					TextView contentView = new TextView(this);
					contentView.setText(contentTitle);
					contentView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					// 设置向左偏移
					contentView.setPadding(10, 10, 10, 0);
					contentView.setTextColor(Color.parseColor("#000000"));
					contentContainer.addView(contentView);
				}
				
				StringBuilder builderShareText = new StringBuilder();

				if (msgArray != null) {
					// Each item is handled by its "t" value: 1 adds a grey text view and appends
					// its text to the share text, 2 adds an image loaded from the API host plus
					// the item's path, and any other value, including the -1 default for a missing
					// "t", is skipped.
					for (int i = 0; i < msgArray.length(); i++) {
						JSONObject msgObject = msgArray.getJSONObject(i);
						int type_Content = JsonUtils.optInt( msgObject, "t", -1);
						switch (type_Content) {
						case 1:
							TextView contentView = new TextView(this);
							// 构建分享内容
							builderShareText.append(JsonUtils.optString( msgObject, "val", ""));
							contentView.setText(JsonUtils.optString( msgObject, "val", ""));
							contentView
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
							// 设置向左偏移
							contentView.setPadding(10, 10, 10, 0);
							contentView.setTextColor(Color.parseColor("#666666"));
							contentContainer.addView(contentView);
							break;
						case 2:
							ImageView imageView = new ImageView(this);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// 获取第一张图片作为分享的缩略图
							if(shareImageUrl == null){
								// Only the first image becomes the share thumbnail, because later
								// images find the field already set.
								shareImageUrl = "http://api.example/" + JsonUtils.optString( msgObject, "val", "");
							}
							String url = "http://api.example/" + JsonUtils.optString( msgObject, "val", "");

							ImageLoader.getInstance().displayImage(url,imageView,contentImageOptions);
							layoutParams.setMargins(0, 10, 0, 0);
							contentContainer.addView(imageView, layoutParams);
							break;
						}
					}
					// 分享文字
					shareText = builderShareText.toString();
					// Posts without images share the author's avatar URL instead.
					if(shareImageUrl == null){
						shareImageUrl = imgUrl;
					}
					// The share click is wired only when the response has a "msg" array.
					shareView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showShareDialog(contentTitle, shareText, shareImageUrl);
						}
					});
				}

			}
			// Comment times are converted from seconds to milliseconds, and a missing repid is
			// stored as "".
			JSONArray commentArray = JsonUtils.optJSONArray(paramsObject, "answer", (JSONArray)null);
			List<CommentItem2> comments = new ArrayList<CommentItem2>();
			if (commentArray != null && commentArray.length() > 0) {
				for (int i = 0; i < commentArray.length(); i++) {
					JSONObject commentObject = commentArray.getJSONObject(i);
					CommentItem2 comment = new CommentItem2();
					comment.uid = JsonUtils.optString(commentObject, "uid", "");
					comment.username = JsonUtils.optString(commentObject, "username", "");
					comment.message = JsonUtils.optString(commentObject, "message", "");
					comment.avatar = JsonUtils.optString(commentObject, "img", "");
					comment.time = JsonUtils.optLong( commentObject, "dateline", 0) * 1000L;
					comment.repid = JsonUtils.optString( commentObject, "repid", "");
					comments.add(comment);
				}
			}
			// New comments are appended and give OK. No new comments while some are already held
			// gives NO_MORE_DATA. No comments at all, as on a post nobody has answered, still
			// gives OK.
			if (comments.size() > 0) {
				answerInfoView.addComments(comments);
			} else if (answerInfoView.getCount() > 0){   // 已有评论且没有新评论
				return LoadState.NO_MORE_DATA;
			}
			result = LoadState.OK;
		} catch (JSONException e) {
			result = LoadState.NO_DATA;
		}
		return result;
	}
	
	/**
	 * 显示分享窗口
	 * 
	 * @param title
	 * @param contentText
	 * @param imageUrl
	 */
	public void showShareDialog(String title,String contentText,String imageUrl) {
		// The dialog is created once and reused for later shares.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this,null);
		}
		if (shareDialog != null) {
			// The shared link is built from messageId; an empty title falls back to the app name
			// and an empty image URL to a bundled drawable URI.
			String url = "http://share.example/web/circle?id=" + messageId;
			if(TextUtils.isEmpty(title)){
				title = getString(R.string.app_name);
			}
			if(TextUtils.isEmpty(imageUrl)){
				imageUrl = "drawable://2130837587";
			}
			shareDialog.show(
					scrollView,
					title,
					contentText,
					imageUrl,url,
					messageId,"word");
		}
	}
	
	@Override
	public void handleResult(LoadState page, int requestCount) {
		if (LoadState.ERROR == page) {
			noNetworkView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_DATA == page) {
			noDataView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.NO_MORE_DATA == page) {
			ToastUtil.showToast(CircleMessageDetailActivity.this,
					R.string.arrive_end_text);
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.OK == page) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		} else if (LoadState.LOADING == page) {
			noDataView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} 

	}

	/**
	 * The clear must come first: parseResponse rebuilds the header only when the comment count is
	 * 0, and without it the comments would be appended twice.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		answerInfoView.clear();
		loadDetail(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.tv_delete_id:
			// Each user action that changes data is gated by checkLogin.
			if (checkLogin()) {
				//给个提示
				DialogUtils.showConfirmDialog(this, "确定要删除该条动态吗？", new DeleteDialogListener(this));
			}
			break;
			
		case R.id.tv_like_id:
			try {
				if (checkLogin()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
					jsonObject.put("mid", messageId);
					final String url;
					// The endpoint follows the current likeState; the response goes to
					// LikeResponseHandler.
					if (likeState == 0) {
						url = "http://api.example/social/sendpost/like";
					} else {
						url = "http://api.example/social/sendpost/deletelike";
					}
					ApiClient.getInstance().postJson(this,url, jsonObject, new LikeResponseHandler(this));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(this, "操作失败！");
			}
			break;

		case R.id.btn_send_comment:
				if (checkLogin()) {
					final String text = commentEdit.getText().toString();
					// For empty input, the break leaves the switch without sending a request.
					if (TextUtils.isEmpty(text)) {
						ToastUtil.showToast(this, "请输入评论内容");
						break;
					}
					try {
						// The loading indicator appears before the request is built; the catch
						// below dismisses it if building fails.
						showLoadingText("正在提交评论，请稍候...");
						// 图文数据
						JSONObject jsonObject = new JSONObject();
						JSONArray msgArray = new JSONArray();
						JSONObject msgObject = new JSONObject();
						msgObject.put("val", text);
						msgObject.put("t", 1);
						msgArray.put(msgObject);

						jsonObject.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
						jsonObject.put("mid", messageId);
						// "data" is the array serialized to a string, e.g. [{"val":"hi","t":1}],
						// not a nested JSON array.
						jsonObject.put("data", msgArray.toString());
						// Coordinates come from stored parameters and default to "0" when none are
						// saved.
						jsonObject.put("addr_x", ParamTable.getString(this, ParamKey.lontitude, "0"));
						jsonObject.put("addr_y", ParamTable.getString(this, ParamKey.latitude, "0"));

						//save-answer
						ApiClient.getInstance().postJson(this,
								"http://api.example/social/post/saveanswer",
								jsonObject,
								new CommentResponseHandler(this, text));
					} catch (JSONException e) {
						ToastUtil.showToast(CircleMessageDetailActivity.this, "评论失败，请稍后再试");
						dismissLoading();
					}

				}
			
			break;

		case R.id.container_no_data:
			this.refreshView.refresh();
			break;
		case R.id.container_no_network:
			this.refreshView.refresh();
			break;
		}

	}

	/**
	 * Loads the next comment page; loadDetail(false) adds the last held repid to the request.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadDetail(false);
	}

	/**
	 * 滚动到顶部
	 */
	public void scrollToTop() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				commentBar.requestFocus();
			}
		});
	}
	
	/**
	 * Created during field initialization with this activity, and used by scrollToTop to queue its
	 * focus request.
	 */
	private Handler handler = new MessageDetailHandler(this);

}
