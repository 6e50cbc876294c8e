/*
 * Shows one coupon order: its price, order rows, redemption codes with their states, notes,
 * organizer, ticket games and comments, and lets the user refresh, share, comment or ask for a
 * refund. onCreate reads the coupon id, order id and share flag from the intent, then onPreLoad
 * binds the views and starts the first pull refresh. requestOrderDetail posts those ids and the
 * stored uid through the base class's postRequest. parseResponse takes a response string and
 * rebuilds the screen from its response_params object. The share fields filled during parsing gate
 * the share dialogs, and title, cover and postNumber decide where the comment link leads.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CommentListAdapter;
import com.mivara.wanfantian.bean.CouponCode;
import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.Organizer;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CustomScrollView;
import com.mivara.wanfantian.widget.CustomTicketView;
import com.mivara.wanfantian.widget.NoScrollListView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks on the back button, title and comment count, for
 * scroll offsets that restyle the header, and for pull-to-refresh events that trigger the detail
 * request.
 */
public class OrderDetailAct extends BaseActivity implements View.OnClickListener, CustomScrollView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private ImageButton backButton = null;
    private ImageButton rightButton = null;
    private ImageView coverImage = null;
    private TextView titleText = null;
    private TextView priceText = null;
    private TextView buyText = null;
    private TextView totalText = null;
    private TextView limitText = null;
    private ViewGroup orderInfoContainer = null;
    private ViewGroup orderListContainer = null;
    private View detailButton = null;
    private TextView contentText = null;
    private TextView contentLabel = null;
    private TextView attentionText = null;
    private TextView addressText = null;
    private CustomTicketView ticketView = null;
    PullToRefreshView refreshView = null;
    private CustomScrollView scrollView = null;
    private RelativeLayout headLayout = null;
    /**
     * Comment rows for this coupon; parseResponse replaces its whole content on each successful
     * parse.
     */
    private CommentListAdapter adapter = null;
    private NoScrollListView listView = null;
    private TextView commentCountText = null;

    // intent extras
    private String couponId = "";
    /**
     * Sent as rid in the detail request and as order_sn in the refund request. When it is empty,
     * the order-number row is left out.
     */
    private String orderId = null;
    /**
     * titleTop and titleHeight are sampled in onWindowFocusChanged and compared with the scroll
     * offset in onScroll to pick the header background.
     */
    private int titleTop = 0;
    private int titleHeight = 0;
    /**
     * onScroll's parameter has the same name and shadows this field, so onScroll reads the
     * parameter and not this value.
     */
    private int scrollTop = 0;
    /**
     * Filled from post_number. Zero changes both the comment-count text and where a click on it
     * leads.
     */
    private int postNumber = 0;
    /**
     * When true, every onResume starts another pull refresh.
     */
    boolean needRefresh = false;
    // share
    private ShareDialog shareDialog;
    /**
     * The three share fields stay null until a parse reaches them, after which they hold at least
     * "". showCheckShareDialog and showCouponShare test them for null to know the detail has
     * loaded.
     */
    String shareTitle = null;
    private String shareContent = null;
    private String shareImg = null;
    private LayoutInflater inflater = null;
    /**
     * Created once and reused; it is cleared and refilled only when the response has a non-empty
     * order_list.
     */
    private List<CouponCode> codeList = null;
    /**
     * Overwritten only when order_list has entries, taking a built-in default when tips is absent.
     */
    String tips = "";
    /**
     * Created on the first response that has an organizer object; later responses overwrite its
     * fields in place.
     */
    Organizer organizer = null;
    /**
     * Read from the intent; parseResponse resets it after showing the share prompt once, so later
     * refreshes do not show it again.
     */
    private boolean checkShare = false;

    /**
     * One placeholder drawable covers an empty URI, loading and failure, and images are cached in
     * memory and on disk.
     */
    private DisplayImageOptions displayOptions;

    /**
     * title and cover hold the last parsed values, which are passed on to the comment screens
     * opened from onClick.
     */
    private String title = "";
    private String cover = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        loadIntentExtras();
        onPreLoad();
    }

    /**
     * getStringExtra returns null for a missing key, so when an intent exists without the extras,
     * couponId's "" default becomes null.
     */
    public void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            couponId = intent.getStringExtra("coupnid");
            orderId = intent.getStringExtra("orderid");
            checkShare = intent.getBooleanExtra("checkshare", false);
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        inflater = getLayoutInflater();

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w720).showImageOnLoading(R.drawable.ico_default_w720).showImageOnFail
                (R.drawable.ico_default_w720).build();
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        // The share button stays hidden, so the ibtn_right branch in onClick only fires if
        // something else makes it visible.
        rightButton.setVisibility(View.GONE);
        coverImage = (ImageView) findViewById(R.id.iv_img);
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        // Makes the cover as wide as the screen and half as tall; on a 1080-pixel-wide screen it
        // becomes 1080 by 540.
        if (params != null) {
            params.width = ScreenUtils.getScreenWidth(this);
            params.height = ScreenUtils.getScreenWidth(this) / 2;
            coverImage.setLayoutParams(params);
        }

        titleText = (TextView) findViewById(R.id.tv_coun_title);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView1);
        scrollView.setOnScrollListener(this);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        priceText = (TextView) findViewById(R.id.tv_price);
        buyText = (TextView) findViewById(R.id.tv_buy);
        totalText = (TextView) findViewById(R.id.tv_total);
        limitText = (TextView) findViewById(R.id.tv_limit);
        orderInfoContainer = (ViewGroup) findViewById(R.id.ll_order_info);
        orderListContainer = (ViewGroup) findViewById(R.id.ll_order_list);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentLabel = (TextView) findViewById(R.id.tv_content_lable);
        detailButton = findViewById(R.id.tv_to_detail);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        addressText = (TextView) findViewById(R.id.tv_address);
        ticketView = (CustomTicketView) findViewById(R.id.custom_ticket_id);
        // list and list adapter
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setFootEndber(false);
        refreshView.setOnHeaderRefreshListener(this);
        adapter = new CommentListAdapter(this, false);
        listView = (NoScrollListView) findViewById(R.id.listView1);
        listView.setFocusable(false);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        listView.setAdapter(adapter);
        // Starts the first load as soon as the views are wired.
        refreshView.startRefresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            titleTop = titleText.getTop();
            titleHeight = titleText.getHeight();
            scrollTop = scrollView.getTop();
        }

    }

    @Override
    protected LoadState parseResponse(String paramString) {
        try {
            JSONObject json = new JSONObject(paramString);
            JSONObject params = json.getJSONObject("response_params");
            shareImg = JsonUtils.optString(params, "share_img", "");
            shareTitle = JsonUtils.optString(params, "share_title", "");
            shareContent = JsonUtils.optString(params, "share_content", "");
            cover = JsonUtils.optString(params, "cover", "");
            // The cover loads asynchronously with the placeholder options; an empty cover shows
            // the placeholder.
            ImageLoader.getInstance().displayImage(cover, coverImage, displayOptions);

            double price = JsonUtils.optDouble(params, "price", 0);
            double money = JsonUtils.optDouble(params, "money", 0);
            // Equal values print one price, otherwise a range. For example, price 9.9 and money
            // 19.9 give "¥9.90-19.90". The test is exact double equality.
            if (price == money) {
                priceText.setText(String.format("\u00a5%.2f", price));
            } else {
                priceText.setText(String.format("\u00a5%.2f-%.2f", price, money));
            }

            title = JsonUtils.optString(params, "title", "");
            titleText.setText(title);
            titleText.setOnClickListener(this);
            buyText.setText(String.format("%d", JsonUtils.optInt(params, "buy", 0)));
            totalText.setText(String.format("%d", JsonUtils.optInt(params, "surplus_num", 0)));
            limitText.setText(String.format("%d", JsonUtils.optInt(params, "limit_num", 0)));

            // The info rows are rebuilt from scratch on each parse, so a refresh replaces them
            // instead of appending duplicates.
            orderInfoContainer.removeAllViews();
            if (!TextUtils.isEmpty(orderId)) {
                View orderIdView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) orderIdView.findViewById(R.id.order_name)).setText("订单号：");
                ((TextView) orderIdView.findViewById(R.id.order_id)).setText(orderId);
                orderInfoContainer.addView(orderIdView);
            }

            String attendWay = JsonUtils.optString(params, "attend_way", "");
            if (!TextUtils.isEmpty(attendWay)) {
                View wayView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) wayView.findViewById(R.id.order_name)).setText("参与方式：");
                ((TextView) wayView.findViewById(R.id.order_id)).setText(attendWay);
                orderInfoContainer.addView(wayView);
            }

            // Times arrive in seconds and are scaled to milliseconds. A missing value stays 0.
            long startTime = 1000l * JsonUtils.optLong(params, "attend_start_time", 0);
            long endTime = 1000l * JsonUtils.optLong(params, "attend_end_time", 0);
            // The validity row is shown when either bound is present; a missing bound stays 0 and
            // is left out of the row.
            if (startTime != 0 || endTime != 0) {
                View timeView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) timeView.findViewById(R.id.order_name)).setText("有效期：");
                TextView timeText = (TextView) timeView.findViewById(R.id.order_id);

                Calendar startCalendar = Calendar.getInstance();
                // Both calendars use a fixed GMT+8 zone, so the printed validity does not depend
                // on the device's time zone.
                startCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                startCalendar.setTimeInMillis(startTime);
                Calendar endClendar = Calendar.getInstance();
                endClendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                endClendar.setTimeInMillis(endTime);

                int starty = startCalendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is why every format below adds 1 to the
                // month.
                int startm = startCalendar.get(Calendar.MONTH);
                int startd = startCalendar.get(Calendar.DATE);
                int starth = startCalendar.get(Calendar.HOUR_OF_DAY);
                int startmin = startCalendar.get(Calendar.MINUTE);

                int endy = endClendar.get(Calendar.YEAR);
                int endm = endClendar.get(Calendar.MONTH);
                int endd = endClendar.get(Calendar.DATE);
                int endh = endClendar.get(Calendar.HOUR_OF_DAY);
                int endmin = endClendar.get(Calendar.MINUTE);

                String timeString = "";
                // The layout is picked from most to least specific. A missing bound prints the
                // other date alone. The same day prints one date then the two times, such as
                // 10:00-18:30. The same month prints the day span, such as 05-08, before the
                // times. Anything else prints both full date-times.
                if (endTime == 0) {
                    timeString = String.format("%04d-%02d-%02d %02d:%02d", starty, startm + 1, startd, starth, startmin);
                } else if (startTime == 0) {
                    timeString = String.format("%04d-%02d-%02d %02d:%02d", endy, endm + 1, endd, endh, endmin);
                } else if (starty == endy && startm == endm && startd == endd) {
                    timeString = String.format("%04d-%02d-%02d %02d:%02d-%02d:%02d", starty, startm + 1, startd, starth, startmin, endh, endmin);
                } else if (starty == endy && startm == endm) {
                    timeString = String.format("%04d-%02d-%02d-%02d %02d:%02d-%02d:%02d", starty, startm + 1, startd, endd, starth, startmin, endh, endmin);
                } else {
                    timeString = String.format("%04d-%02d-%02d %02d:%02d %04d-%02d-%02d %02d:%02d", starty, startm + 1, startd, starth, startmin, endy, endm + 1, endd, endh, endmin);
                }
                timeText.setText(timeString);
                orderInfoContainer.addView(timeView);
            }

            String address = JsonUtils.optString(params, "attend_address", "");

            // The map target is built even when there is no address, but it is attached only to
            // the address row below. Its phone comes from ask_phone.
            PlaceInfo placeInfo = new PlaceInfo();
            placeInfo.setTitle(address);
            placeInfo.setAddrX(JsonUtils.optString(params, "attend_addr_x", ""));
            placeInfo.setAddrY(JsonUtils.optString(params, "attend_addr_y", ""));
            placeInfo.setIntro("");
            placeInfo.setCity("");
            placeInfo.setPhone(JsonUtils.optString(params, "ask_phone", ""));
            placeInfo.setAddress(address);


            if (!TextUtils.isEmpty(address)) {
                View addressView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) addressView.findViewById(R.id.order_name)).setText("地点：");
                // This local shadows the addressText field, which shows the organizer name further
                // down.
                TextView addressText = (TextView) addressView.findViewById(R.id.order_id);
                addressText.setText(address);
                addressText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.ico_weizhi), null);
                orderInfoContainer.addView(addressView);

                // Tapping anywhere in the address row hands the PlaceInfo built above to
                // OpenMapClick.
                addressView.setOnClickListener(new OpenMapClick(this,placeInfo));
            }

            String orderMethod = JsonUtils.optString(params, "order_method", "");
            if (!TextUtils.isEmpty(orderMethod)) {
                View methodView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) methodView.findViewById(R.id.order_name)).setText("兑换方式：");
                TextView methodText = (TextView) methodView.findViewById(R.id.order_id);
                methodText.setTextColor(getResources().getColor(R.color.tag_bg_color));
                methodText.setText(orderMethod);
                orderInfoContainer.addView(methodView);
            }

            String backMoney = JsonUtils.optString(params, "back_money", "");
            if (!TextUtils.isEmpty(backMoney)) {
                View backMoneyView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) backMoneyView.findViewById(R.id.order_name)).setText("退款说明：");
                ((TextView) backMoneyView.findViewById(R.id.order_id)).setText(backMoney);
                orderInfoContainer.addView(backMoneyView);
            }

            // ask_phone is read a second time here for the call row. The whole row, not just the
            // number, is clickable.
            final String askPhone = JsonUtils.optString(params, "ask_phone", "");
            if (!TextUtils.isEmpty(askPhone)) {
                View askView = inflater.inflate(R.layout.order_info_item, null);
                ((TextView) askView.findViewById(R.id.order_name)).setText("咨询/预约电话：");
                TextView phoneText = (TextView) askView.findViewById(R.id.order_id);
                phoneText.setText(askPhone);
                phoneText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.ico_phone), null);
                askView.setOnClickListener(new CallPhoneClick(OrderDetailAct.this,askPhone));
                orderInfoContainer.addView(askView);
            }

            // When order_list is missing or empty, codeList and the code rows keep whatever an
            // earlier parse left, because they are only cleared inside this branch.
            JSONArray orderList = JsonUtils.optJSONArray(params, "order_list", (JSONArray) null);
            if (orderList != null && orderList.length() > 0) {
                tips = JsonUtils.optString(params, "tips", "7个工作日后，退款返回原有账户。");
                if (codeList == null) {
                    codeList = new ArrayList<CouponCode>();
                }
                codeList.clear();
                for (int i = 0; i < orderList.length(); i++) {
                    JSONObject obj = orderList.getJSONObject(i);
                    CouponCode code = new CouponCode();
                    code.code = JsonUtils.optString(obj, "code", "");
                    code.status = JsonUtils.optInt(obj, "status", 0);
                    codeList.add(code);
                }
                orderListContainer.removeAllViews();
                for (int i = 0; i < codeList.size(); i++) {
                    View codeView = inflater.inflate(R.layout.act_order_item_1, null);
                    CouponCode code = codeList.get(i);
                    TextView codeText = (TextView) codeView.findViewById(R.id.tv_actcode);
                    codeText.setText(String.format("验证码：%s", code.code));
                    TextView statusText = (TextView) codeView.findViewById(R.id.tv_status);
                    View canncelView = codeView.findViewById(R.id.btn_canncel);
                    // 0 is unused, and only this state shows the cancel button, which is bound to
                    // that code. 1 is used, 2 is refunded and 3 is a refund in progress. Any other
                    // value hides both the status text and the button.
                    switch (code.status) {
                        case 0:
                            statusText.setText("未使用");
                            canncelView.setVisibility(View.VISIBLE);
                            canncelView.setOnClickListener(new CancelOrderClick(this,code));
                            break;
                        case 1:
                            canncelView.setVisibility(View.GONE);
                            statusText.setText("已使用");
                            break;
                        case 2:
                            canncelView.setVisibility(View.GONE);
                            statusText.setText("已退款");
                            break;
                        case 3:
                            canncelView.setVisibility(View.GONE);
                            statusText.setText("退订中");
                            break;
                        default:
                            canncelView.setVisibility(View.GONE);
                            statusText.setVisibility(View.GONE);
                            break;
                    }
                    orderListContainer.addView(codeView);
                }
            }

            String process = JsonUtils.optString(params, "process", "");
            // An empty process hides both the label and its text.
            if (TextUtils.isEmpty(process)) {
                contentLabel.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
            } else {
                contentLabel.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(process);
            }
            final String detailUrl = JsonUtils.optString(params, "information", "");
            // The listener is set only for a non-empty URL. An earlier listener is not removed
            // when a later response has no URL.
            if (!TextUtils.isEmpty(detailUrl)) {
                detailButton.setOnClickListener(new ImageTextDetailClick(this,detailUrl));
            }

            final String matters = JsonUtils.optString(params, "matters", "");
            // The attention title, divider line and text are shown or hidden together, depending
            // on whether matters is empty.
            if (TextUtils.isEmpty(matters)) {
                findViewById(R.id.tv_attention_title).setVisibility(View.GONE);
                findViewById(R.id.tv_attention_line).setVisibility(View.GONE);
                attentionText.setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_attention_title).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_attention_line).setVisibility(View.VISIBLE);
                attentionText.setVisibility(View.VISIBLE);
                attentionText.setText(matters);
            }

            JSONObject organizerJson = JsonUtils.optJSONObject(params, "organizer", (JSONObject) null);
            // Organizer data is optional, and its id falls back to "0". The field addressText
            // shows the organizer name, and a click on it goes to CopyOrderClick.
            if (organizerJson != null) {
                if (organizer == null) {
                    organizer = new Organizer();
                }
                organizer.id = JsonUtils.optString(organizerJson, "organizer_id", "0");
                organizer.name = JsonUtils.optString(organizerJson, "name", "");
                organizer.phone = JsonUtils.optString(organizerJson, "phone", "");
                organizer.address = JsonUtils.optString(organizerJson, "address", "");
                organizer.addrX = JsonUtils.optString(organizerJson, "addr_x", "");
                organizer.addrY = JsonUtils.optString(organizerJson, "addr_y", "");
                addressText.setText(organizer.name);
                addressText.setOnClickListener(new CopyOrderClick(OrderDetailAct.this));
            }

            // The list is always passed, even when empty, so a response without game_list clears
            // the ticket view.
            List<GameItem> gamelist = new ArrayList<GameItem>();
            JSONArray gameArray = JsonUtils.optJSONArray(params, "game_list", (JSONArray) null);
            if (gameArray != null) {
                for (int i = 0; i < gameArray.length(); i++) {
                    JSONObject gameObj = gameArray.getJSONObject(i);
                    GameItem game = new GameItem();
                    game.id = JsonUtils.optString(gameObj, "id", "");
                    game.cover = JsonUtils.optString(gameObj, "cover", "");
                    game.name = JsonUtils.optString(gameObj, "name", "");
                    game.price = JsonUtils.optDouble(gameObj, "price", 0);
                    game.oldPrice = JsonUtils.optDouble(gameObj, "old_price", 0);
                    game.have = JsonUtils.optInt(gameObj, "have", 0);
                    gamelist.add(game);
                }
            }
            ticketView.setGameList(gamelist);
            /**
             * 处理评论数据
             */
            List<PostItem> postList = new ArrayList<PostItem>();
            // Unlike most keys, post_list is required: getJSONArray throws when it is absent,
            // which skips the comment count and the share prompt.
            JSONArray postArray = params.getJSONArray("post_list");
            int postCount = postArray.length();
            for (int i = 0; i < postCount; i++) {
                PostItem postItem = new PostItem();
                JSONObject postObj = postArray.getJSONObject(i);
                postItem.author = JsonUtils.optString(postObj, "author", "");
                postItem.authorImg = JsonUtils.optString(postObj, "author_img", "");
                postItem.time = CommonUtils.formatTimeAgo(1000l * JsonUtils.optLong(postObj, "dateline", 0));
                postItem.uid = JsonUtils.optString(postObj, "uid", "");
                postItem.subject = JsonUtils.optString(postObj, "subject", "");
                postItem.id = JsonUtils.optString(postObj, "id", "");
                postItem.type = JsonUtils.optInt(postObj, "type", 0);
                postItem.objectId = JsonUtils.optString(postObj, "object_id", "");
                postItem.likeNumber = JsonUtils.optInt(postObj, "like_number", 0);
                postItem.replyNumber = JsonUtils.optInt(postObj, "reply_number", 0);
                postItem.isLike = JsonUtils.optInt(postObj, "is_like", 0);
                postItem.mid = JsonUtils.optString(postObj, "mid", "");
                postItem.userDetail = JsonUtils.optString(postObj, "user_detail", "");

                List<String> messages = new ArrayList<String>();
                // message is itself a JSON array of segments. t=1 segments are joined into the
                // text, and t=2 values are prefixed with the API host and collected as image URLs.
                // For example, a text segment "Hi" and an image segment "a.jpg" give content "Hi"
                // and one image URL ending in a.jpg.
                String message = JsonUtils.optString(postObj, "message", "");
                try {
                    JSONArray array = new JSONArray(message);
                    StringBuilder content = new StringBuilder();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        int type = JsonUtils.optInt(obj, "t", 0);
                        if (type == 1) {
                            String text = JsonUtils.optString(obj, "val", "");
                            content.append(text);
                        }
                        if (type == 2) {
                            String url = "http://api.example/" + JsonUtils.optString(obj, "val", "");
                            messages.add(url);
                        }
                    }
                    postItem.content = content.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postItem.images = messages;
                postList.add(postItem);
            }
            // The comment list is replaced, not appended to, so refreshes do not duplicate posts.
            adapter.clear();
            adapter.addAll(postList);
            postNumber = params.getInt("post_number");
            // Zero posts shows an invitation to comment first; otherwise the count is shown
            // through the string template.
            commentCountText.setText(postNumber == 0 ? "暂无评论，欢迎首发" : getString(R
                    .string.template_all_commont_num, postNumber));
            commentCountText.setOnClickListener(this);
            // The prompt appears only after the whole response has parsed without an exception.
            if (checkShare) {
                showCheckShareDialog();
                checkShare = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run after both success and failure, so the spinner and refresh header are always
        // released.
        dismissLoading();
        refreshView.finishRefresh();
        return super.parseResponse(paramString);
    }

    public void showCheckShareDialog() {
        // The prompt requires the stored isShowCheckDialog flag, which defaults to true, and a
        // non-null shareTitle, meaning a parse got at least that far. ShowCheckDialogToggle
        // receives the activity along with the dialog.
        if (ParamTable.getBoolean(this, ParamTable.ParamKey.isShowCheckDialog, true) && shareTitle != null) {
            DialogUtils.showDialog
                    (
                            this,
                            "提示",
                            "分享给好友，大家一起来凑凑热闹？",
                            "取消",
                            "确定",
                            new ShareDialogListener(this),
                            new ShowCheckDialogToggle(this)
                    );
        }
    }

    @Override
    public void handleResult(LoadState result, int requestType) {
        super.handleResult(result, requestType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is checked on every resume.
        if (needRefresh) {
            refreshView.startRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestOrderDetail();
    }

    protected void requestOrderDetail() {
        // Android's JSONObject drops a key whose value is null, so a null couponId or orderId
        // leaves out id or rid. The uid falls back to "0" when none is stored.
        JSONObject params = new JSONObject();
        try {
            params.put("id", couponId);
            params.put("rid",orderId);
            params.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.postRequest("http://api.example/good/index/have", params);
    }

    final void showCouponShare(String content) {
        // The dialog is created once and reused. It is shown only after parseResponse has set
        // shareTitle and shareImg.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, new OrderDetailTapListener(this));
        }
        if (shareDialog != null && (shareTitle != null) && (shareImg != null)) {
            // The share link is built from couponId. A non-null content argument replaces the
            // parsed shareContent as the shared text.
            String url = "http://share.example/web/coupon?id=" + couponId;
            if (content != null) {
                shareDialog.show(scrollView, content, "", shareImg, url, couponId, "coupon");
            } else {
                shareDialog.show(scrollView, shareContent, "", shareImg, url, couponId, "coupon");
            }
        }
    }

    @Override
    public void onScroll(int scrollTop) {
        // Once the scroll offset reaches the title's top, the head turns white. Above that point,
        // the second test holds whenever titleHeight is not negative, so the head shows the
        // topic_head drawable.
        if (scrollTop >= titleTop) {
            headLayout.setBackgroundColor(Color.WHITE);
        } else if (scrollTop <= titleTop + titleHeight) {
            headLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_head));
        }
        lastScrollY = scrollTop;
    }

    private int lastScrollY = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_right:
                showCouponShare(null);
                break;
            // With no comments yet, a logged-in user is sent to write the first one, and anyone
            // else goes to LoginActivity. With comments, the list opens. The Intent is used only
            // in the login branch.
            case R.id.tv_comment_count: {
                Intent commentIntent = new Intent();
                if (postNumber == 0) {
                    if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
                        ActivityNavigator.startCommentStand(this, couponId, 2, 2, title, cover);
                    } else {
                        commentIntent.setClass(this, LoginActivity.class);
                        startActivity(commentIntent);
                    }
                } else {
                    ActivityNavigator.startComment(this, couponId, 2, title, cover, false);
                }
            }
            break;
            case R.id.tv_coun_title:
                // Tapping the title opens the full coupon detail for the same couponId.
                ActivityNavigator.startCouponDetail(this, couponId, 1, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if ((requestCode == 2) && (resultCode == 1)) {
            refreshView.startRefresh();
            if (intent != null && requestCode == 2) {
                String shareId = intent.getStringExtra("shareId");
                String shareTitle = intent.getStringExtra("shareTitle");
                String shareContent = intent.getStringExtra("shareContent");
                String shareImg = intent.getStringExtra("shareImg");
                String share_url = "http://share.example/web/circle?id=" + shareId;
                if (!TextUtils.isEmpty(shareId)) {
                    ShareUtils.getInstance(this)
                            .share(this,
                                    shareId,
                                    "word",
                                    shareTitle,
                                    shareContent,
                                    share_url,
                                    shareImg,
                                    null);
                }
            }
        }
    }

    /**
     * Sends the refund request for the whole order, identified by orderId as order_sn; the loading
     * indicator is shown before posting and CancelOrderResponseHandler handles the result.
     */
    public void submitBackPay(String password) {
        JSONObject params = new JSONObject();
        try {
            // order_sn takes orderId, and the password is sent in the same body. A null orderId
            // drops the key.
            params.put("order_sn", orderId);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        // Unlike requestOrderDetail, this posts through ApiClient directly rather than the base
        // class's postRequest.
        ApiClient.getInstance().postJson(OrderDetailAct.this, "https://api.example/pay/index/backpay", params, new CancelOrderResponseHandler(this));
    }

}
