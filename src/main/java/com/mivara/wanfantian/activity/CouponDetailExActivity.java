/*
 * Shows one coupon's detail page, loading it through a pull-to-refresh request whose JSON reply
 * parseResponse turns into the shared detail object, the views, a saved list of order types and a
 * chosen state for the submit button. The sale phase (saleState), the share, phone-booking and
 * new-user flags, and remainingText are shared by parsing, the one-second countdown, the click
 * handlers and the handler message that parsing and each tick send. The countdown starts in
 * onResume and stops in onPause or once the target time passes. A receiver registered in onCreate
 * and removed in onDestroy reports a share for this coupon to the server. Actions that need login
 * open the login screen, and two of them set resumeRefresh so the page reloads on return.
 */
package com.mivara.wanfantian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CommentListAdapter;
import com.mivara.wanfantian.bean.ConfirmItemBean;
import com.mivara.wanfantian.bean.CouponDetail2;
import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.bean.GameOrder;
import com.mivara.wanfantian.bean.JoinWay;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.Organizer;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.bean.TimeRange;
import com.mivara.wanfantian.database.OrderTypeDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CustomAttentionView;
import com.mivara.wanfantian.widget.CustomEditWordView;
import com.mivara.wanfantian.widget.CustomPlaceView;
import com.mivara.wanfantian.widget.CustomPriceWidget;
import com.mivara.wanfantian.widget.CustomScrollView;
import com.mivara.wanfantian.widget.CustomTicketView;
import com.mivara.wanfantian.widget.NoScrollListView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailExActivity extends BaseActivity implements OnClickListener, CustomScrollView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private ImageButton backButton = null;
	private ImageButton rightButton = null;
	private ImageView couponImage = null;
	private TextView titleText = null;
	private TextView priceText = null;
	private TextView buyCountText = null;
	private TextView totalCountText = null;
	private TextView limitText = null;
	private CustomEditWordView editorWordView = null;
	private View useTimeView = null;
	private View useTimeLine = null;
	private View ageView = null;
	private View ageLine = null;
	private View methodView = null;
	private View methodLine = null;
	private View payBackView = null;
	private View payBackLine = null;
	private TextView useTimeText = null;
	private TextView ageText = null;
	private TextView methodText = null;
	private TextView payBackText = null;
	private TextView addressText = null;
	private TextView phoneText = null;
	private CustomPriceWidget priceWidget = null;
	private TextView contentText = null;
	private View contentLine = null;
	private View detailView = null;// 看图文详情
	private CustomAttentionView attentionView = null;
	private CustomPlaceView placeView = null;
	private CustomTicketView ticketView = null;
	private NoScrollListView commentList = null;
	private TextView commentCountText = null;
	Button submitButton = null;
	PullToRefreshView refreshView = null;
	private CustomScrollView scrollView = null;
	private RelativeLayout headLayout = null;
	/**
	 * Top of the scroll view, read once the window has focus.
	 */
	private int scrollViewTop;

	/**
	 * Coupon id taken from the launching intent; it is sent with the detail request, the share
	 * report and the comment and order screens.
	 */
	String couponId = "";
	/**
	 * Title position and height, captured in onWindowFocusChanged and used by onScroll to switch
	 * the header background; both stay 0 until the window first gains focus.
	 */
	private int titleTop = 0;
	private int titleHeight = 0;
	private int commentNumber = 0;

	/**
	 * Created on the first successful parse and reused on each refresh, so its lists are cleared
	 * and refilled rather than replaced.
	 */
	CouponDetail2 detail = null;
	/**
	 * Comes from is_share: 1 means buying is direct, 2 means the user must share first.
	 */
	int shareState = 2;
	/**
	 * Comes from is_together: 2 turns the submit button into a phone-consultation action.
	 */
	int togetherState = 1;
	/**
	 * Comes from new_user: 1 locks the button to the new-user-only label, and onSubmitClick then
	 * does nothing.
	 */
	int newUserState = 2;
	/**
	 * Chooses the countdown target: phase 1 counts down to detail.endTime, phase 2 to
	 * detail.startTime.
	 */
	int saleState = 1;// 1.开抢 2.抢购前
	/**
	 * Text from formatRemaining, either a day and clock string or the fixed ended text that the
	 * button logic compares against.
	 */
	String remainingText = "";
	/**
	 * Set before the login screen is opened from the share icon or the submit button, so that
	 * onResume starts a fresh header refresh.
	 */
	boolean resumeRefresh = false;
	private DisplayImageOptions imageOptions;
	ArrayList pendingList = null;
	private ShareDialog shareDialog;
	private ShareReceiver shareReceiver = null;
	/**
	 * Null whenever no countdown is running; startCountdown and stopCountdown create and discard
	 * it under the activity's lock.
	 */
	private ScheduledExecutorService countdownExecutor;
	/**
	 * Receives one empty message after each parse and on every countdown tick.
	 */
	Handler handler = new CouponDetailButtonHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_main);
		// Must run before onPreLoad, because it also reads couponId from the intent, and onPreLoad
		// starts the first refresh, which sends couponId.
		registerShareReceiver();
		shareDialog = new ShareDialog(this, new CouponDetailExShareListener(this));
		onPreLoad();
	}

	/**
	 * Reads the coupon id, then listens for the share-success broadcast for as long as the
	 * activity exists, including while it is paused.
	 */
	public void registerShareReceiver() {
		Intent intent = getIntent();
		if (intent != null) {
			couponId = intent.getStringExtra("coupnid");
		}
		// Reuses an existing receiver instance instead of building a second one.
		if (shareReceiver == null) {
			shareReceiver = new ShareReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivara.wanfantian.weibo_share_success");
		registerReceiver(shareReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering means a later pass through this code will not
		// unregister the same receiver again.
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
			shareReceiver = null;
		}
	}

	/**
	 * Tells the server the user shared this coupon. The body carries the user id, the coupon id
	 * and fixed type and app values, and is built only when the user is logged in. Otherwise
	 * params stays null and is posted as is.
	 */
	public void shareCoupon() {
		JSONObject params = null;
		if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
			try {
				params = new JSONObject();
				params.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
				params.put("type", "game");
				params.put("share_id", couponId);
				params.put("share_app", 3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ApiClient.getInstance().postJson(this, "http://service.example/application/index/share", params,
				new CouponDetailExShareResponseHandler(this));
	}

	@Override
	protected void onPreLoad() {
		// Binds every view once and then starts the first header refresh, which reaches
		// requestDetail through onHeaderRefresh.
		super.onPreLoad();
		// 加载中、无效、出错时都使用默认图片
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w720)
				.showImageOnLoading(R.drawable.ico_default_w720)
				.showImageOnFail(R.drawable.ico_default_w720)
				.build();
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		rightButton = (ImageButton) findViewById(R.id.ibtn_right);
		rightButton.setOnClickListener(this);
		couponImage = (ImageView) findViewById(R.id.iv_img);
		// Sizes the cover image to a 2:1 banner across the screen; for example, a 720 px wide
		// screen gives 720 by 360.
		LayoutParams couponParams = couponImage.getLayoutParams();
		if (couponParams != null) {
			couponParams.width = ScreenUtils.getScreenWidth(this);
			couponParams.height = ScreenUtils.getScreenWidth(this) / 2;
			couponImage.setLayoutParams(couponParams);
		}
		titleText = (TextView) findViewById(R.id.tv_coun_title);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView1);
		scrollView.setOnScrollListener(this);
		headLayout = (RelativeLayout) findViewById(R.id.rl_head);

		priceText = (TextView) findViewById(R.id.tv_price);
		buyCountText = (TextView) findViewById(R.id.tv_buy);
		totalCountText = (TextView) findViewById(R.id.tv_total);
		limitText = (TextView) findViewById(R.id.tv_limit);
		editorWordView = (CustomEditWordView) findViewById(R.id.custom_edit_id);

		useTimeView = findViewById(R.id.ll_use_time);
		useTimeLine = findViewById(R.id.ll_use_time_line);
		useTimeText = (TextView) useTimeView.findViewById(R.id.tv_use_time);

		ageView = findViewById(R.id.ll_age_view);
		ageLine = findViewById(R.id.ll_age_line);
		ageText = (TextView) ageView.findViewById(R.id.tv_age);

		methodView = findViewById(R.id.ll_method_view);
		methodLine = findViewById(R.id.ll_method_line);
		methodText = (TextView) methodView.findViewById(R.id.tv_method);

		payBackView = findViewById(R.id.ll_pay_back_view);
		payBackLine = findViewById(R.id.ll_pay_back_line);
		payBackText = (TextView) payBackView.findViewById(R.id.tv_pay_back);

		addressText = (TextView) findViewById(R.id.tv_address);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		priceWidget = (CustomPriceWidget) findViewById(R.id.custom_price_id);
		contentText = (TextView) findViewById(R.id.tv_content);
		contentLine = findViewById(R.id.tv_content_line);
		detailView = findViewById(R.id.tv_to_detail);
		attentionView = (CustomAttentionView) findViewById(R.id.custom_attention_id);
		placeView = (CustomPlaceView) findViewById(R.id.custom_place_id);
		ticketView = (CustomTicketView) findViewById(R.id.custom_ticket_id);
		submitButton = (Button) findViewById(R.id.btn_submit);

		commentList = (NoScrollListView) findViewById(R.id.listView1);
		// Keeps the comment list embedded in the scroll view from taking focus.
		commentList.setFocusable(false);
		commentCountText = (TextView) findViewById(R.id.tv_comment_count);
		refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		refreshView.setFootEndber(false);
		refreshView.setOnHeaderRefreshListener(this);
		// The first data load goes through the same pull-to-refresh path as a manual pull.
		refreshView.startHeaderRefresh();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View positions are only meaningful after layout, and focus arrives after the first
		// layout pass, so the values are read here rather than in onPreLoad.
		if (hasFocus) {
			titleTop = titleText.getTop();
			titleHeight = titleText.getHeight();
			scrollViewTop = scrollView.getTop();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected LoadState parseResponse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject response = json.getJSONObject("response_params");
			if (this.detail == null) {
				detail = new CouponDetail2();
			}
			detail.title = JsonUtils.optString(response, "title", "");
			detail.cover = JsonUtils.optString(response, "cover", "");
			detail.editorWord = JsonUtils.optString(response, "editor_word", "暂无！");
			detail.ageFor = JsonUtils.optString(response, "age_for", "");
			detail.process = JsonUtils.optString(response, "process", "");
			detail.information = JsonUtils.optString(response, "information", "");
			detail.isShare = JsonUtils.optInt(response, "is_share", 1);
			detail.buy = JsonUtils.optInt(response, "buy", 0);
			detail.surplusNum = JsonUtils.optInt(response, "surplus_num", 0);
			detail.discount = JsonUtils.optDouble(response, "discount", 0);
			detail.price = JsonUtils.optDouble(response, "price", 0);
			detail.money = JsonUtils.optDouble(response, "money", 0);
			detail.limitNum = JsonUtils.optInt(response, "limit_num", 0);
			// Server times are in seconds and are scaled to milliseconds to match the clock; for
			// example, 60 becomes 60000.
			detail.startTime = JsonUtils.optLong(response, "start_time", 0) * 1000;
			detail.endTime = JsonUtils.optLong(response, "end_time", 0) * 1000;
			// Feeds the server's time into TimeCounter, whose getCurrentTime is the clock used by
			// every phase comparison and countdown here.
			TimeCounter.getInstance().setCurrentTime(JsonUtils.optLong(response, "time", 0) * 1000);

			// Moves between phases using the server time. With start 100 s and end 200 s: a page
			// in phase 2 whose time is 150 s switches to phase 1 and counts down to 200 s; a page
			// whose time is 50 s ends up in phase 2 and counts down to 100 s.
			if (saleState == 2 && TimeCounter.getInstance().getCurrentTime() >= detail.startTime
					&& TimeCounter.getInstance().getCurrentTime() < detail.endTime) {
				saleState = 1;
			}

			if (saleState == 1 && TimeCounter.getInstance().getCurrentTime() < detail.startTime) {
				saleState = 2;
			}
			remainingText = formatRemaining(TimeCounter.getInstance().getCurrentTime(), saleState == 1 ?
					detail.endTime : detail.startTime);
			detail.shareImg = JsonUtils.optString(response, "share_img", "");
			detail.shareTitle = JsonUtils.optString(response, "share_title", "");
			detail.shareContent = JsonUtils.optString(response, "share_content", "");
			// 1:直接抢购 2：分享后抢购
			shareState = JsonUtils.optInt(response, "is_share", 2);
			// 1:自主购买 2：电话预约
			togetherState = JsonUtils.optInt(response, "is_together", 1);
			// 1:是 2：否
			newUserState = JsonUtils.optInt(response, "new_user", 2);

			titleText.setText(detail.title);
			ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(detail.cover, couponImage), couponImage, imageOptions);
			// Equal low and high prices show one amount. Otherwise a range is shown, for example
			// 10 and 20 become ¥10.00-20.00. The comparison is exact double equality.
			if (detail.price == detail.money) {
				priceText.setText(String.format("¥%.2f", detail.price));
			} else {
				priceText.setText(String.format("¥%.2f-%.2f", detail.price, detail.money));
			}

			buyCountText.setText(String.format("%d", detail.buy));
			totalCountText.setText(String.format("%d", detail.surplusNum));
			limitText.setText(String.format("%d", detail.limitNum));
			editorWordView.setEditWord(detail.editorWord);

			// 使用时间
			String useTimeString = JsonUtils.optString(response, "use_time", "");
			// Each optional row is hidden together with its divider line when its text is empty,
			// so no stray separator is left behind.
			if (TextUtils.isEmpty(useTimeString)) {
				useTimeView.setVisibility(View.GONE);
				useTimeLine.setVisibility(View.GONE);
			} else {
				useTimeView.setVisibility(View.VISIBLE);
				useTimeLine.setVisibility(View.VISIBLE);
				useTimeText.setText(useTimeString);
			}

			if (TextUtils.isEmpty(detail.ageFor)) {
				ageView.setVisibility(View.GONE);
				ageLine.setVisibility(View.GONE);
			} else {
				ageView.setVisibility(View.VISIBLE);
				ageLine.setVisibility(View.VISIBLE);
				ageText.setText(detail.ageFor);
			}

			// 预约方式
			String orderMethodString = JsonUtils.optString(response, "order_method", "");
			if (TextUtils.isEmpty(orderMethodString)) {
				methodView.setVisibility(View.GONE);
				methodLine.setVisibility(View.GONE);
			} else {
				methodView.setVisibility(View.VISIBLE);
				methodLine.setVisibility(View.VISIBLE);
				methodText.setText(orderMethodString);
			}
			// 退款方式
			String payBackString = JsonUtils.optString(response, "back_method", "");
			if (TextUtils.isEmpty(payBackString)) {
				payBackView.setVisibility(View.GONE);
				payBackLine.setVisibility(View.GONE);
			} else {
				payBackView.setVisibility(View.VISIBLE);
				payBackLine.setVisibility(View.VISIBLE);
				payBackText.setText(payBackString);
			}
			// 活动流程
			if (TextUtils.isEmpty(detail.process)) {
				contentText.setVisibility(View.GONE);
				contentLine.setVisibility(View.GONE);
			} else {
				contentText.setVisibility(View.VISIBLE);
				contentLine.setVisibility(View.VISIBLE);
				contentText.setText(detail.process);
			}

			// Without an organizer object, the address and phone rows keep their earlier text and
			// listeners, and detail.organizer keeps any previous value.
			JSONObject organizer = JsonUtils.optJSONObject(response, "organizer", (JSONObject) null);
			if (organizer != null) {
				if (detail.organizer == null) {
					detail.organizer = new Organizer();
				}
				detail.organizer.id = JsonUtils.optString(organizer, "organizer_id", "0");
				detail.organizer.name = JsonUtils.optString(organizer, "name", "");
				detail.organizer.phone = JsonUtils.optString(organizer, "phone", "");
				detail.organizer.address = JsonUtils.optString(organizer, "address", "");
				detail.organizer.addrX = JsonUtils.optString(organizer, "addr_x", "");
				detail.organizer.addrY = JsonUtils.optString(organizer, "addr_y", "");

				// 地址
				addressText.setText(detail.organizer.name);
				addressText.setOnClickListener(new CouponDetailClickListener(this));

				// 电话
				phoneText.setText(detail.organizer.phone);
				phoneText.setOnClickListener(new CouponDetailCallClickListener(this));
			}

			String imageTextInfo = JsonUtils.optString(response, "information", "");
			// The detail link gets the information text from this response, and the listener is
			// replaced on each parse.
			detailView.setOnClickListener(new ImageTextDetailClickListener(this, imageTextInfo));

			// 购买须知
			attentionView.setText(JsonUtils.optString(response, "matters", ""));

			// 价目表
			JSONArray joinWayArray = JsonUtils.optJSONArray(response, "join_way", (JSONArray) null);
			// An empty or missing join_way array clears the price widget by passing null, while
			// detail.ways keeps its old entries.
			if (joinWayArray != null && joinWayArray.length() > 0) {
				if (detail.ways == null) {
					detail.ways = new ArrayList<JoinWay>(joinWayArray.length());
				}
				detail.ways.clear();
				for (int i = 0; i < joinWayArray.length(); i++) {
					JoinWay joinWay = new JoinWay();
					JSONObject joinWayObject = joinWayArray.getJSONObject(i);
					joinWay.name = JsonUtils.optString(joinWayObject, "name", "");
					joinWay.price = JsonUtils.optDouble(joinWayObject, "price", 0);
					detail.ways.add(joinWay);
				}
				priceWidget.setPriceList(detail.ways);
			} else {
				priceWidget.setPriceList((List) null);
			}

			JSONArray joinTimeArray = JsonUtils.optJSONArray(response, "join_time", (JSONArray) null);
			// Each entry is expected to be a two-number array of seconds. An entry of any other
			// length is still added, with its TimeRange times left at their defaults.
			if (joinTimeArray != null && joinTimeArray.length() > 0) {
				if (detail.times == null) {
					detail.times = new ArrayList<TimeRange>(joinTimeArray.length());
				}
				detail.times.clear();
				for (int i = 0; i < joinTimeArray.length(); i++) {
					TimeRange timeRange = new TimeRange();
					JSONArray rangeArray = joinTimeArray.getJSONArray(i);
					if (rangeArray.length() == 2) {
						timeRange.startTime = rangeArray.getLong(0) * 1000;
						timeRange.endTime = rangeArray.getLong(1) * 1000;
					}
					detail.times.add(timeRange);
				}
			}
			
			JSONArray orderTypesArray = JsonUtils.optJSONArray(response, "game_order", (JSONArray)null) ;
			if(orderTypesArray != null && orderTypesArray.length() > 0){
				if(detail.orders == null){
					detail.orders =  new ArrayList<GameOrder>(orderTypesArray.length());
					
				}
				detail.orders.clear();
				for(int n = 0; n < orderTypesArray.length(); n ++){
					JSONObject orderTypeObject = orderTypesArray.getJSONObject(n);
					GameOrder order = new GameOrder();
					order.orderId = JsonUtils.optInt(orderTypeObject, "order_id", 0);
					order.way = JsonUtils.optString(orderTypeObject, "way", "");
					order.startTime = JsonUtils.optLong(orderTypeObject, "s_time", 0)*1000;
					order.endTime = JsonUtils.optLong(orderTypeObject, "e_time", 0)*1000;
					order.price = JsonUtils.optDouble(orderTypeObject, "price", 0);
					order.money = JsonUtils.optDouble(orderTypeObject, "money", 0);
					order.discount = JsonUtils.optDouble(orderTypeObject, "discount", 0);
					order.shopId = JsonUtils.optString(orderTypeObject, "shop_id", "");
					order.buy = JsonUtils.optInt(orderTypeObject, "buy", 0);
					order.totalNum = JsonUtils.optInt(orderTypeObject, "total_num", 0);
					// The buy limit for an order is its remaining stock capped by the per-user
					// limit. For example, 50 total with 45 bought and a limit of 10 gives 5. It
					// can be negative when more are bought than the total.
					order.maxBuyCount = Math.min(order.totalNum - order.buy, detail.limitNum);
					detail.orders.add(order);
				}
				// Stored per coupon id, and only when the array is non-empty. An empty array
				// leaves both the stored list and detail.orders unchanged.
				OrderTypeDao.saveOrderTypes(this, couponId, detail.orders);
			}
			// 参与商家
			JSONArray shopArray = JsonUtils.optJSONArray(response, "shop", (JSONArray) null);
			if (shopArray != null && shopArray.length() > 0) {
				if (detail.places == null) {
					detail.places = new ArrayList<ConfirmItemBean>(shopArray.length());
				}
				detail.places.clear();
				for (int i = 0; i < shopArray.length(); i++) {
					ConfirmItemBean shopItem = new ConfirmItemBean();
					JSONObject shopObject = shopArray.getJSONObject(i);
					shopItem.shopId = JsonUtils.optString(shopObject, "shop_id", "");
					shopItem.shopName = JsonUtils.optString(shopObject, "shop_name", "");
					shopItem.circle = JsonUtils.optString(shopObject, "circle", "");
					shopItem.addrX = JsonUtils.optDouble(shopObject, "addr_x", 0);
					shopItem.addrY = JsonUtils.optDouble(shopObject, "addr_y", 0);
					detail.places.add(shopItem);
				}
				// The shop count from shop_num is passed whether or not a shop list came back;
				// without one, the widget gets null.
				placeView.setShops(detail.places, JsonUtils.optInt(response, "shop_num", 0), couponId, detail.title,
						detail.price, detail.money);
			} else {
				placeView.setShops(null, JsonUtils.optInt(response, "shop_num", 0), couponId, detail.title,
						detail.price, detail.money);
			}

			// 项目列表
			List<GameItem> gameItemList = new ArrayList<GameItem>();
			// A new list is built on every parse, so a missing game_list gives the ticket view an
			// empty list.
			JSONArray gameArray = JsonUtils.optJSONArray(response, "game_list", (JSONArray) null);
			if (gameArray != null) {
				for (int i = 0; i < gameArray.length(); i++) {
					JSONObject itemObject = gameArray.getJSONObject(i);
					GameItem gameItem = new GameItem();
					gameItem.id = JsonUtils.optString(itemObject, "id", "");
					gameItem.cover = JsonUtils.optString(itemObject, "cover", "");
					gameItem.name = JsonUtils.optString(itemObject, "name", "");
					gameItem.price = JsonUtils.optDouble(itemObject, "price", 0);
					gameItem.oldPrice = JsonUtils.optDouble(itemObject, "old_price", 0);
					gameItem.have = JsonUtils.optInt(itemObject, "have", 0);
					gameItemList.add(gameItem);
				}
			}

			ticketView.setGames(gameItemList);
			// onClick has no case for the submit button's id, so a click on it falls through to
			// the default branch there.
			submitButton.setOnTouchListener(new CouponDetailTouchListener(this));
			submitButton.setOnClickListener(this);

			ArrayList<PostItem> postItemList = new ArrayList<PostItem>();
			// Unlike the optional reads above, a missing post_list or post_number throws. That
			// skips the comment list, the handler message and the whole button-state block.
			JSONArray itemArray = response.getJSONArray("post_list");
			int len = itemArray.length();
			JSONObject itemObject = null;
			PostItem postItem = null;
			String message = null;
			for (int i = 0; i < len; i++) {
				postItem = new PostItem();
				itemObject = itemArray.getJSONObject(i);
				postItem.author = JsonUtils.optString(itemObject, "author", "");
				postItem.authorImg = JsonUtils.optString(itemObject, "author_img", "");
				postItem.time = CommonUtils.formatTimeAgo(JsonUtils.optLong(itemObject, "dateline", 0) * 1000);
				postItem.uid = JsonUtils.optString(itemObject, "uid", "");
				postItem.subject = JsonUtils.optString(itemObject, "subject", "");
				postItem.id = JsonUtils.optString(itemObject, "id", "");

				postItem.type = JsonUtils.optInt(itemObject, "type", 0);
				postItem.objectId = JsonUtils.optString(itemObject, "object_id", "");
				postItem.likeNumber = JsonUtils.optInt(itemObject, "like_number", 0);
				postItem.replyNumber = JsonUtils.optInt(itemObject, "reply_number", 0);
				postItem.isLike = JsonUtils.optInt(itemObject, "is_like", 0);
				postItem.mid = JsonUtils.optString(itemObject, "mid", "");
				postItem.userDetail = JsonUtils.optString(itemObject, "user_detail", "");

				List<String> imageList = new ArrayList<String>();
				// The message field is itself a JSON array of segments. Type 1 segments are joined
				// into the text, and type 2 segments become image URLs on the service host. For
				// example, a text segment "hi" followed by an image segment "a.jpg" gives content
				// "hi" and one image URL. If the field cannot be parsed, content stays unset and
				// the image list stays empty.
				message = JsonUtils.optString(itemObject, "message", "");
				try {
					JSONArray messageArray = new JSONArray(message);
					JSONObject singleMessageJson = null;
					StringBuilder messageBuilder = new StringBuilder();
					int t = 0;
					for (int k = 0; k < messageArray.length(); k++) {
						singleMessageJson = messageArray.getJSONObject(k);
						t = JsonUtils.optInt(singleMessageJson, "t", 0);
						if (t == 1) {
							messageBuilder.append(JsonUtils.optString(singleMessageJson, "val", ""));
						}

						if (t == 2) {
							imageList.add("http://service.example/" + JsonUtils.optString(singleMessageJson, "val", ""));
						}
					}
					postItem.content = messageBuilder.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				postItem.images = imageList;
				postItemList.add(postItem);
			}

			// A new adapter is attached on every refresh rather than the old one being updated.
			CommentListAdapter adapter = new CommentListAdapter(this, false);
			commentList.setAdapter(adapter);
			adapter.setData(postItemList);
			commentNumber = response.getInt("post_number");
			// A count of zero shows the invite-to-comment text; any other count goes through the
			// string template.
			commentCountText.setText(commentNumber == 0 ? "暂无评论，欢迎首发" : getString(
					R.string.template_all_commont_num, commentNumber));
			commentCountText.setOnClickListener(this);

			// Sends one message at once so the handler sees the freshly parsed state without
			// waiting for the next countdown tick.
			handler.obtainMessage().sendToTarget();

			// 判断按钮状态
			if (togetherState == 2) {
				if (detail != null && detail.organizer != null && !TextUtils.isEmpty(detail.organizer.phone)) {
					submitButton.setText("电话咨询");
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.shape_bg_btn_with_no_radious);
				} else {
					submitButton.setText("暂不提供购买");
					submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
				}

			} else if (newUserState == 1) {
				submitButton.setText("新用户专享");
				submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
			} else if ("已结束".equals(remainingText)) {// 抢购结束
				// When the start countdown has run out but the end time has not yet passed, the
				// page switches to the selling phase, points the countdown at the end time and
				// leaves through its own copy of the method's closing calls.
				if (saleState == 2 && TimeCounter.getInstance().getCurrentTime() < detail.endTime) {
					saleState = 1;
					submitButton.setText(shareState == 1 ? "抢" : "分享后获得抢购资格");
					submitButton.setBackgroundResource(R.drawable.shape_bg_btn_with_no_radious);
					submitButton.setClickable(true);
					submitButton.setEnabled(true);
					remainingText = formatRemaining(TimeCounter.getInstance().getCurrentTime(), saleState == 1 ?
							detail.endTime : detail.startTime);
					dismissLoading();
					refreshView.onHeaderRefreshComplete();
					return super.parseResponse(data);
				}
				submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
				submitButton.setText("已结束");
				submitButton.setClickable(false);
				// Ends the ticking once the page shows the ended state.
				stopCountdown();
			} else {
				// 未结束
				if (saleState == 2) {// 未开始
					// Before the start, a coupon that needs no share shows a disabled "coming
					// soon" button. One that needs a share stays clickable, so the user can share
					// ahead of time.
					if (shareState == 1) {// 无需分享
						submitButton.setText("即将开始");
						submitButton.setClickable(false);
						submitButton.setBackgroundResource(R.drawable.btn_dark_enable);
					} else {// 需分享
						submitButton.setText("分享后获得抢购资格");
						submitButton.setClickable(true);
						submitButton.setEnabled(true);
						submitButton.setBackgroundResource(R.drawable.shape_bg_btn_with_no_radious);
					}
				} else {
					submitButton.setText(shareState == 1 ? "抢" : "分享后获得抢购资格");
					submitButton.setBackgroundResource(R.drawable.shape_bg_btn_with_no_radious);
					submitButton.setClickable(true);
					submitButton.setEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissLoading();
		refreshView.onHeaderRefreshComplete();
		return super.parseResponse(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a login launched from this page, the content is fetched again so it reflects the
		// logged-in user.
		if (resumeRefresh) {
			refreshView.startHeaderRefresh();
		}
		// Runs on every resume. Repeat calls are harmless because startCountdown only creates an
		// executor when none exists.
		startCountdown();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCountdown();
	}

	/**
	 * Ticks once a second, with the first tick at once. A single thread means ticks never overlap.
	 */
	public synchronized void startCountdown() {
		if (countdownExecutor == null) {
			countdownExecutor = Executors.newSingleThreadScheduledExecutor();
			countdownExecutor.scheduleAtFixedRate(new CountdownTask(), 0, 1, TimeUnit.SECONDS);
		}
	}

	public synchronized void stopCountdown() {
		// A tick still running on an executor that was already shut down has been interrupted
		// and must leave the current executor alone.
		if (countdownExecutor != null && !Thread.currentThread().isInterrupted()) {
			// After shutdownNow the field is set to null, because a shut-down executor cannot
			// accept new tasks, and the next startCountdown has to build a new one.
			synchronized (countdownExecutor) {
				if (!countdownExecutor.isShutdown()) {
					countdownExecutor.shutdownNow();
					countdownExecutor = null;
				}
			}
		}
	}

	/**
	 * Runs on the executor thread, so it touches no views; it only recomputes remainingText and
	 * messages the handler. Until the first parse detail is null, and ticks do nothing.
	 */
	private class CountdownTask implements Runnable {
		@Override
		public void run() {
			synchronized (this) {
				// When the target time has passed, formatRemaining calls stopCountdown from this
				// thread, which ends the schedule.
				if (detail != null) {
					remainingText = formatRemaining(TimeCounter.getInstance().getCurrentTime(), saleState == 1 ?
							detail.endTime : detail.startTime);
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	/**
	 * Formats the time from currentTime to countdownTime as days followed by hours, minutes and
	 * seconds. For example, a gap of 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown
	 * as "1天 1:01:01"; minutes and seconds are padded to two digits and hours are not. Any gap of
	 * zero or less returns the ended text and also stops the countdown, even when called from
	 * parseResponse.
	 */
	String formatRemaining(long currentTime, long countdownTime) {
		String resultRemaining = "";
		// 毫秒ms
		long diffMillis = countdownTime - currentTime;
		if (diffMillis <= 0) {
			stopCountdown();
			resultRemaining = "已结束";
		} else {
			long diffSec = diffMillis / 1000 / 60 / 60 / 24;// 天
			long diffHour = (diffMillis - diffSec * 1000 * 60 * 60 * 24) / 1000 / 60 / 60;// 小时
			long diffMin = (diffMillis - diffSec * 1000 * 60 * 60 * 24 - diffHour * 1000 * 60 * 60) / 1000 / 60;
			long diffSeconds = (diffMillis - diffSec * 1000 * 60 * 60 * 24 - diffHour * 1000 * 60 * 60 - diffMin * 1000 * 60) / 1000;

			resultRemaining = String.format("%1$s天 %2$s:%3$02d:%4$02d", diffSec, diffHour, diffMin, diffSeconds);
		}

		return resultRemaining;
	}

	class ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the share-success action, and only when the shared id equals this
			// page's couponId, so shares of other items are ignored.
			if (intent != null && intent.getAction().equals("com.mivara.wanfantian.weibo_share_success")) {
				String id = intent.getStringExtra("id");
				if (id != null && couponId.equals(id)) {
					shareCoupon();
				}
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		// The share dialog needs both a login and a loaded detail. Without a login the user is
		// sent to log in, with resumeRefresh set.
		case R.id.ibtn_right:// 分享
			Intent intent = new Intent();
			if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
				if (detail != null) {
					showShareDialog(null);
				}
			} else {
				intent.setClass(this, LoginActivity.class);
				resumeRefresh = true;
				startActivity(intent);
			}

			break;
		case R.id.tv_comment_count:
			intent = new Intent();
			// With no comments yet, the tap opens the comment-writing screen, which needs a login;
			// otherwise it opens the existing comments. This login path does not set
			// resumeRefresh.
			if (commentNumber == 0) {
				if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
					if (detail != null) {
						ActivityNavigator.startCommentStand(this, couponId, 2, 2, detail.title, detail.cover);
					}
				} else {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			} else {
				if (detail != null) {
					ActivityNavigator.startComment(this, couponId, 2, detail.title, detail.cover, false);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts on the state flags and on the button's current text. In phone-booking mode it asks
	 * before calling, and only when a phone number is known. Otherwise it does nothing for
	 * new-user-only or ended items. A logged-in user either gets the share dialog, when sharing is
	 * required and detail is loaded, or, in the selling phase, the phone request. A user who is
	 * not logged in is sent to log in, with a reload on return.
	 */
	public void onSubmitClick() {
		String buttonText = submitButton.getText().toString();
		if (togetherState == 2) {// 电话预约
			if (detail != null && detail.organizer != null && !TextUtils.isEmpty(detail.organizer.phone)) {
				DialogUtils.showConfirmDialog(this, String.format("是否拨打电话%s?", detail.organizer.phone),
						new CouponDetailDirectCallListener(this));
			}
		} else {
			if (newUserState == 1 || "已结束".equals(buttonText)) {
				return;
			}
			if (ParamTable.getBoolean(this, ParamKey.islogin, false)) {
				if (detail != null && shareState == 2) {
					showShareDialog(null);
				} else if (saleState == 1) {
					requestCallPhone();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				resumeRefresh = true;
				startActivity(intent);
			}
		}
	}

	@Override
	public void onScroll(int distance) {
		// Past the title's top the header turns solid white; above it, the header image background
		// is used. Until focus sets titleTop, it is 0, so any scroll gives white.
		if (distance >= titleTop) {
			headLayout.setBackgroundColor(Color.WHITE);
		} else {
			if (distance <= titleTop + titleHeight) {
				headLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_head));
			}
		}
		this.scrollY = distance;
	}

	private int scrollY = -1;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		requestDetail();
	}

	/**
	 * Sends the coupon id, the stored longitude and latitude and the user id, each defaulting to
	 * "0" when not stored, through the base class's postRequest.
	 */
	protected void requestDetail() {
		JSONObject params = new JSONObject();
		try {
			params.put("id", couponId);
			params.put("addr_x", ParamTable.getString(this, ParamKey.lontitude, "0"));
			params.put("addr_y", ParamTable.getString(this, ParamKey.latitude, "0"));
			params.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.postRequest("http://service.example/good/index", params);
	}

	/**
	 * A non-null argument takes the place of the share content. Every call in this class passes
	 * null, so shareContent is used. The shared link is built from couponId, and nothing is shown
	 * before detail is loaded.
	 */
	final void showShareDialog(String spicUrl) {
		if (shareDialog != null) {
			if (detail != null) {
				String url = "http://web.example/web/organizer/game?id=" + couponId;
				if (spicUrl != null) {
					shareDialog.show(submitButton, detail.shareTitle, spicUrl, detail.shareImg, url, couponId, "game");
				} else {
					shareDialog.show(submitButton, detail.shareTitle, detail.shareContent, detail.shareImg, url,
							couponId, "game");
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 1 opens the order detail for the returned rid, when the button
		// type is 0, and closes this page.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				String rid = data.getStringExtra("rid");
				int buttonType = data.getIntExtra("buttontype", -1);
				if (!TextUtils.isEmpty(rid) && buttonType == 0) {
					ActivityNavigator.startOrderDetail(this, couponId, rid, true);
					finish();
				}
			}
		} else if (requestCode == 2 && resultCode == 1) {
			refreshView.startHeaderRefresh();
			if (data != null && requestCode == 2) {
				String shareId = data.getStringExtra("shareId");
				String title = data.getStringExtra("shareTitle");
				String content = data.getStringExtra("shareContent");
				String shareImg = data.getStringExtra("shareImg");
				String url = "http://web.example/web/circle?id=" + shareId;
				if (!TextUtils.isEmpty(shareId)) {
					ShareUtils.getInstance(this).share(this, shareId, "word", title, content, url, shareImg, null);
				}
			}
		}
	}

	/**
	 * Posts only the user id, and shows the loading indicator before the request is sent.
	 */
	private void requestCallPhone() {
		JSONObject params = new JSONObject();
		try {
			params.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoading();
		ApiClient.getInstance().postJson(this, "http://service.example/user/phone", params,
				new ContactListResponseHandler(this));
	}

}
