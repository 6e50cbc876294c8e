/*
 * Shows one post with its replies, and lets the user like it, share it or reply to it, with
 * replies paged through a pull-to-refresh view. onCreate reads the post id, then onPreLoad binds
 * the views and starts a header refresh. That refresh clears the reply view and calls
 * loadComments. parseResponse turns each server reply into a LoadState, which handleResult maps
 * onto the no-network, no-data and content containers. The post header is rebuilt only while the
 * reply view is empty, so footer pages only append replies. The detail field filled during parsing
 * is shared by the like click and by sharing.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.KeyboardUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CircleStateCommentView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetail extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private View backButton = null;
	private TextView titleView = null;
    PullToRefreshView refreshView;
    
    LinearLayout detailContainer = null;
    LinearLayout contentLayout = null;
    LinearLayout commentBar = null;
    ImageView placeImageView = null;
    TextView placeNameView = null;
    EditText commentEdit = null;
    Button sendButton = null;
    ScrollView scrollView = null;
    View noNetworkContainer;
    View noDataContainer;
    ImageView imageView = null;
    TextView userNameView = null;
    TextView userDetailView = null, circleTimeView = null, likeView = null, commentCountView = null, shareView = null;
    CircleStateCommentView answerInfoView = null;
    /**
     * Comes from the "id" extra and stays null if the extra is missing; it is sent as pid in every
     * request and copied into detail.id.
     */
    private String postId = null;
    /**
     * Created on the first parse and then reused; it stays null until a response has been parsed,
     * which is why the like click checks it.
     */
    CircleMessage detail = null;
    private Handler handler = new DetailMessageHandler(CommentDetail.this);
    /**
     * Used for the poster image with disk caching only; the content image options below also cache
     * in memory and show a placeholder while loading.
     */
    DisplayImageOptions imageOptions;
    DisplayImageOptions contentImageOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail);
		// Must run before onPreLoad, because onPreLoad starts the first request, which sends
		// postId.
		loadIntentData();
		onPreLoad();
	}
	
	public void loadIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			postId = intent.getStringExtra("id");
		}
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w280)
			.showImageOnFail(R.drawable.ico_default_w280).build();
		
		contentImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.ico_default_w720)
				.showImageOnLoading(R.drawable.ico_default_w720)
				.showImageOnFail(R.drawable.ico_default_w720)
				.build();
		
		backButton = findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("评论详情");
		noDataContainer = findViewById(R.id.container_no_data);
		noNetworkContainer = findViewById(R.id.container_no_network);
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		detailContainer = (LinearLayout) findViewById(R.id.detail_container);
		answerInfoView = (CircleStateCommentView) findViewById(R.id.ll_answer_info);
		contentLayout = (LinearLayout) findViewById(R.id.linearlayout);
		commentBar = (LinearLayout) findViewById(R.id.ll_comment_bar);
		placeImageView = (ImageView) findViewById(R.id.iv_place_img);
		placeNameView = (TextView) findViewById(R.id.tv_place_name);
		imageView = (ImageView) findViewById(R.id.iv_img);
		circleTimeView = (TextView) findViewById(R.id.tv_circle_time);
		likeView = (TextView) findViewById(R.id.tv_like_id);
		commentCountView = (TextView) findViewById(R.id.tv_comment_id);
		shareView = (TextView) findViewById(R.id.tv_share_id);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		userDetailView = (TextView) findViewById(R.id.tv_user_detail);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		sendButton = (Button) findViewById(R.id.btn_send_comment);
		sendButton.setOnClickListener(this);
		
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		noDataContainer.setOnClickListener(this);
		noNetworkContainer.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Starts the first load as a header refresh; this activity is registered above as the
		// header listener.
		refreshView.startHeaderRefresh();
	}

	@Override
	protected LoadState parseResponse(String jsonStr) {
		LoadState loadState = LoadState.OK;
		try {
			JSONObject root = new JSONObject(jsonStr);
			
			JSONObject params = root.getJSONObject("response_params");
			
			if(detail == null){
				detail = new CircleMessage();
			}
			
			// The header is filled only when no replies are held, either after onHeaderRefresh
			// cleared them or when the post has none yet; footer pages skip this block.
			if(answerInfoView.getCount()<=0){
				//图像
				detail.img = JsonUtils.optString(params, "img", "");
				//时间
				detail.dateline = JsonUtils.optLong(params, "dateline", 0l)*1000;
				//用户名
				detail.username = JsonUtils.optString(params, "username","");
				//用户详情
				detail.userAlias = JsonUtils.optString(params, "user_alias", "");
				//标题
				detail.title = JsonUtils.optString(params, "title", "");
				//用户id
				detail.uid = JsonUtils.optString(params, "uid", "");
				detail.id = postId;
				//动态内容
				JSONArray array = JsonUtils.optJSONArray(params, "message",(JSONArray)null);
				detail.content = JsonUtils.optString(params, "message", "");

				detail.replyNumber = JsonUtils.optInt(params, "reply_number", 0);
				detail.likeNumber = JsonUtils.optInt(params, "like_number", 0);
				// Zero means not liked and any other value means liked; this picks the icon here
				// and the endpoint in onClick.
				detail.isLike = JsonUtils.optInt(params, "is_like", 0);
				
				ImageLoader.getInstance().displayImage(detail.img, imageView, imageOptions);
				imageView.setOnClickListener(new CommentShareClickListener(this));
				circleTimeView.setText(CommonUtils.formatTimeAgo(detail.dateline));
				
				userNameView.setText(CommonUtils.maskMobileNumber(detail.username));
				userDetailView.setText(detail.userAlias);
				
				// A count of zero or less shows placeholder text instead of a number.
				likeView.setText(detail.likeNumber>0?detail.likeNumber+"":"暂无");
				commentCountView.setText(detail.replyNumber>0?detail.replyNumber+"":"暂无");
				if(detail.isLike == 0){
					likeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_unlike_icon), null,null,null);
				}else{
					likeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_like_icon), null, null,null);
				}
				
				likeView.setOnClickListener(this);
				shareView.setOnClickListener(this);
				
				// Cleared before rebuilding, so repeated refreshes do not stack copies of the
				// content.
				detailContainer.removeAllViews();
				if(array != null){
					for(int i=0;i<array.length();i++){
						JSONObject item = array.getJSONObject(i);
						// Block type 1 is text and type 2 is an image path relative to the server;
						// a missing t gives -1, and that value or any other unknown type is
						// skipped.
						int t = JsonUtils.optInt(item, "t", -1);
						switch (t) {
						case 1:
							TextView textView = new TextView(this);
							textView.setText(JsonUtils.optString(item, "val", ""));
							textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							textView.setPadding(10, 10, 10, 0);
							detailContainer.addView(textView);
							break;
						case 2:
							ImageView imageView = new ImageView(this);
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ImageLoader.getInstance().displayImage("http://app.example/"+JsonUtils.optString(item, "val", ""), imageView, contentImageOptions);
							params2.setMargins(0, 10, 0, 0);
							detailContainer.addView(imageView,params2);
							break;
						}
					}
				}
				
			}
			
			// Replies are parsed on every response, first page included, and appended to those
			// already shown.
			JSONArray ansserArray = JsonUtils.optJSONArray(params, "reply_list",(JSONArray)null);
			List<CommentItem2> answers = new ArrayList<CommentItem2>();
			if(ansserArray != null && ansserArray.length()>0){
				for(int i=0;i<ansserArray.length();i++){
					JSONObject item = ansserArray.getJSONObject(i);
					CommentItem2 answerInfo = new CommentItem2();
					answerInfo.uid = JsonUtils.optString(item, "uid", "");
					answerInfo.username = JsonUtils.optString(item, "username", "");
					answerInfo.message = JsonUtils.optString(item, "message", "");
					answerInfo.time = JsonUtils.optLong(item, "dateline", 0l)*1000;
					answerInfo.avatar = JsonUtils.optString(item, "img", "");
					answerInfo.repid = JsonUtils.optString(item, "repid", "");
					answers.add(answerInfo);
				}
			}
			
			// There are three outcomes. New replies keep the state OK. An empty page after earlier
			// replies gives NO_MORE_DATA. An empty first page stays OK, so the post shows with no
			// replies.
			if(answers.size() > 0){
				answerInfoView.addComments(answers);
			}else{
				if(answerInfoView.getCount()>0){
					loadState = LoadState.NO_MORE_DATA;
				}
			}
			
			
		} catch (JSONException e) {
			// Any JSON error ends as NO_DATA, including a missing response_params, since
			// getJSONObject throws when the key is absent.
			loadState = LoadState.NO_DATA;
		}
		return loadState;
	}

	/**
	 * Every final state stops both the header and the footer refresh, because either one may have
	 * started the request. LOADING leaves the refresh indicator running, and errorCode is not
	 * read.
	 */
	@Override
	public void handleResult(LoadState state, int errorCode) {
		if(LoadState.ERROR == state){
			noNetworkContainer.setVisibility(View.VISIBLE);
			noDataContainer.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.NO_DATA == state){
			noDataContainer.setVisibility(View.VISIBLE);
			noNetworkContainer.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.NO_MORE_DATA == state){
			// Reaching the end keeps the content visible and only shows the end-of-list toast.
			ToastUtil.showToast(CommentDetail.this, R.string.arrive_end_text);
			noDataContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.OK == state){
			noDataContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			refreshView.finishHeaderRefresh();
			refreshView.finishFooterRefresh();
		}else if(LoadState.LOADING == state){
			noDataContainer.setVisibility(View.GONE);
			noNetworkContainer.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_like_id:
			try {
				// The like is ignored until the first parse has created detail, because isLike is
				// needed to pick the endpoint.
				if(checkLogin() && detail != null){
					JSONObject root = new JSONObject();
					root.put("uid", ParamTable.getString(CommentDetail.this, ParamTable.ParamKey.UID, "0"));
					root.put("pid", postId);

					String url = null;
					// The current isLike chooses between the like and unlike endpoints; this
					// method does not change it.
					if(detail.isLike == 0){
						url = "http://app.example/post/index/postlike";
					}else{
						url = "http://app.example/post/index/removelike";
					}

					ApiClient.getInstance().postJson(CommentDetail.this, url, root, new CommentLikeResponseHandler(CommentDetail.this));
				}
				
			} catch (JSONException e) {
				ToastUtil.showToast(CommentDetail.this, "操作失败！");
			}
			break;
		case R.id.tv_share_id:
			shareDetail(detail);
			break;
		case R.id.btn_send_comment:
			if(checkLogin()){
				String comment = commentEdit.getText().toString();
				// Empty input is rejected before the loading text is shown, so there is nothing to
				// dismiss.
				if(TextUtils.isEmpty(comment)){
					ToastUtil.showToast(CommentDetail.this, "请输入评论内容");
					return;
				}
				
				try {
					showLoadingText("正在提交评论，请稍候...");
					JSONObject root = new JSONObject();
					// The reply is sent as a one-element block array serialised to a string, the
					// same block format parseResponse reads; "hi" becomes [{"val":"hi","t":1}].
					JSONArray contentArray = new JSONArray();
					
					JSONObject param = new JSONObject();
					param.put("val", comment);
					param.put("t", 1);
					
					contentArray.put(param);
					
					root.put("uid", ParamTable.getString(CommentDetail.this, ParamTable.ParamKey.UID, "0"));
					root.put("pid", postId);
					root.put("message", contentArray.toString());
					// Stored longitude and latitude are sent as addr_x and addr_y, defaulting to
					// "0".
					root.put("addr_x", ParamTable.getString(CommentDetail.this, ParamTable.ParamKey.lontitude, "0"));
					root.put("addr_y", ParamTable.getString(CommentDetail.this, ParamTable.ParamKey.latitude, "0"));
					
					String url = "http://app.example/post/index/index";
					ApiClient.getInstance().postJson(CommentDetail.this, url, root, new CommentSubmitHandler(CommentDetail.this, comment));
				} catch (JSONException e) {
					ToastUtil.showToast(CommentDetail.this, "评论失败，请稍后再试");
					dismissLoading();
				}
			}
			break;
		// Tapping either empty-state container retries through the same header refresh used on
		// first load.
		case R.id.container_no_data:
			refreshView.startHeaderRefresh();
			break;
		case R.id.container_no_network:
			refreshView.startHeaderRefresh();
			break;
		}
	}
	
	public void scheduleRefresh(){
		handler.post(new ScrollToBottomTask(this));
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull pages onward from the last reply already shown.
		loadComments(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing first makes getCount return zero in parseResponse, so the post header is
		// rebuilt.
		answerInfoView.clear();
		loadComments(true);
	}
	
	public void loadComments(boolean isRefresh){
		try {
			JSONObject param = new JSONObject();
			param.put("pid", postId);
			param.put("uid", ParamTable.getString(CommentDetail.this, ParamTable.ParamKey.UID, "0"));
			// Asks for pages of 10 replies.
			param.put("pagenum", 10);
			
			String lastArticleId = null;
			// A footer load with a last reply whose repid is "57" sends last_repid "57"; a refresh
			// or an empty list omits it and asks for the first page.
			if(!isRefresh){
				CommentItem2 lastApply = answerInfoView.getLastComment();
				if(lastApply != null){
					lastArticleId = lastApply.repid;
					param.put("last_repid", lastArticleId);
				}
			}
			
			String requestMethod = "http://app.example/post/index/info";
			ApiClient.getInstance().postJson(CommentDetail.this, requestMethod, param, new CommentDetailHandler(CommentDetail.this));
		} catch (JSONException e) {
			// A failure while building the request is reported as NO_DATA; handleResult ignores
			// the 404 code.
			handleResult(LoadState.NO_DATA, 404);
		}
	}
	
	/**
	 * Created on first share and reused afterwards.
	 */
	private ShareDialog shareHelper;
	public void shareDetail(CircleMessage item){
		if(item != null){
			// A user who is not logged in is sent to the login screen and nothing is shared.
			if(!ParamTable.getBoolean(CommentDetail.this, ParamTable.ParamKey.islogin,false)){
				Intent intent = new Intent();
				intent.setClass(CommentDetail.this, LoginActivity.class);
				startActivity(intent);
			}else{
				// Hides the keyboard before the share dialog opens over the comment bar.
				KeyboardUtils.hideKeyboard(commentEdit, CommentDetail.this);
				if(shareHelper == null){
					shareHelper = new ShareDialog(CommentDetail.this, null);
				}
				
				if(shareHelper != null){
					String shareUrl = "http://share.example/web/circle?id="+item.id;
					String title = item.title;
					StringBuilder content = new StringBuilder();
					String imgUrl = null;
					// An empty title falls back to the app name.
					if(TextUtils.isEmpty(item.title)){
						title = getString(R.string.app_name);
					}
					
					String imageUrl = null;
					try{
						// Text blocks are joined into the description and the first image block is
						// kept. For example, [{t:1,val:"a"},{t:2,val:"x.jpg"},{t:1,val:"b"}] gives
						// the description "ab" and the server-prefixed "x.jpg".
						JSONArray contentJsons = new JSONArray(item.content);
						List<String> imgUrls = new ArrayList<String>();
						if(contentJsons != null && contentJsons.length()>0){
							for(int i=0;i<contentJsons.length();i++){
								JSONObject json = contentJsons.getJSONObject(i);
								int flag = JsonUtils.optInt(json, "t", 0);
								switch (flag) {
								case 1:
									String text = JsonUtils.optString(json, "val", "");
									if(!TextUtils.isEmpty(text))content.append(text);
									break;
								case 2:
									String iUrl = JsonUtils.optString(json, "val", "");
									if(!TextUtils.isEmpty(iUrl))imgUrls.add("http://app.example/" + iUrl);
									break;
								}
							}
							
							if(imgUrls.size()>0) imageUrl = imgUrls.get(0);
						}
					}catch(Exception e){}

					// The picture is chosen in order: the first inline image, then the post's img,
					// then a bundled drawable.
					if(TextUtils.isEmpty(imageUrl)){
						if(!TextUtils.isEmpty(item.img)){
							imgUrl = item.img;
						}else{
							imgUrl = "drawable://2130837587";
						}
					}else{
						imgUrl = imageUrl;
					}
					
					shareHelper.share(scrollView, title, content.toString(), imgUrl, shareUrl, item.id,"word");
				}
			}
		}
	}
}
