/*
 * Shows one coupon's details and lets the user buy, pay for, share or refund it. A pull-to-refresh
 * calls requestCouponInfo, and parseResponse turns the JSON reply into couponBean and rebuilds the
 * shop, related-coupon, order and comment rows. It also fixes the mode in type and sets up the
 * submit button. A single-thread scheduler ticks once a second: each tick recomputes the countdown
 * text from TimeCounter and posts a message to timerHandler. The timer starts in onResume and
 * after each parse, and stops in onPause, in onDestroy, or when formatCountdown sees the target
 * time pass. Submit clicks go to login, payment, sharing or the phone request, depending on login
 * state, buttonType and couponBean's share flag.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CommentListAdapter;
import com.mivara.wanfantian.bean.CouponItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.view.ShareDialog;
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

/**
 * The activity is the click listener for back, share, image-text detail, submit and the comment
 * count, and it is the header-refresh listener that starts every reload.
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

    private TextView discountView;
    /**
     * Order number from the "rid" extra. It goes into the info, payment and refund requests and is
     * replaced by the "rid" that comes back in onActivityResult.
     */
    String orderSn;
    /**
     * 定时器
     */
    private ScheduledExecutorService scheduler;

    /**
     * Null until the first reply parses far enough, so shareCoupon, onClick, showShareDialog and
     * CountdownTask all check for null before using it.
     */
    CouponItem2 couponBean;
    /**
     * 为true时在onResume中刷新
     */
    boolean needsRefresh = true;
    private String couponId;
    /**
     * 1 counts down to the end time and 2 counts down to the start time. parseResponse corrects it
     * against the current time, and formatCountdown switches 2 to 1 once the start passes, which
     * can happen on the scheduler thread.
     */
    int type = 1;
    ArrayList commentList = null;
    /**
     * Comment total taken from "post_number"; zero selects the no-comments text.
     */
    private int postCount = 0;
    Handler updateHandler = new CouponPayResultHandler(this);
    /**
     * Receives one empty message per CountdownTask tick, sent from the scheduler thread.
     */
    Handler timerHandler = new CouponCountdownHandler(this);
    private ImageView imageView;
    private ImageView iconView;
    private TextView titleView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView buyView;
    private TextView residueView;
    private TextView descriptionView;
    TextView timeView;
    TextView timeLabelView;
    private ViewGroup container;
    private ViewGroup orderLayout;
    private ViewGroup aboutContainer;
    private ViewGroup orderListContainer;
    private ShareDialog shareHelper;
    Button submitButton;
    PullToRefreshView refreshView;
    /**
     * From the "buttontype" extra, default 0. A value of 1 makes the submit button a pay button
     * whatever the share state.
     */
    int buttonType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_detail);
        Intent intent = getIntent();
        // Coupon id sent as "id" in every info request.
        couponId = intent.getStringExtra("id");
        orderSn = intent.getStringExtra("rid");
        // Starting mode; parseResponse may switch it once the server time is known.
        type = intent.getIntExtra("type", 1);
        buttonType = intent.getIntExtra("buttontype", 0);
        // Binds views here, before the first onResume, because onResume needs refreshView.
        onPreLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needsRefresh starts true, so the first resume triggers a load. requestCouponInfo clears
        // it, and the login branch of onClick sets it again so that coming back from login
        // reloads.
        if (needsRefresh) {
            refreshView.headerRefreshing();
        }
        // Does nothing if a scheduler is already running.
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while the screen is hidden; onResume starts it again.
        stopCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    @Override
    protected void onPreLoad() {
        ((TextView) findViewById(R.id.action_bar_title)).setText("产品详情");
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        ImageButton shareButton = (ImageButton) findViewById(R.id.ibtn_right);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);

        // 查看图文详情
        findViewById(R.id.tv_to_detail).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        priceView = (TextView) findViewById(R.id.tv_price);
        originalPriceView = (TextView) findViewById(R.id.tv_originalprice);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        buyView = (TextView) findViewById(R.id.tv_buy);
        residueView = (TextView) findViewById(R.id.tv_residue);
        timeView = (TextView) findViewById(R.id.tv_time);
        imageView = (ImageView) findViewById(R.id.iv_img);
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
        imageView.requestFocus();
        iconView = (ImageView) findViewById(R.id.iv_icon);
        timeLabelView = (TextView) findViewById(R.id.lbl_time);
        container = (ViewGroup) findViewById(R.id.container);
        aboutContainer = (ViewGroup) findViewById(R.id.container_about);
        orderLayout = (ViewGroup) findViewById(R.id.ll_order);
        orderListContainer = (ViewGroup) findViewById(R.id.ll_order_list);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setFootEndber(false);
        refreshView.setOnHeaderRefreshListener(this);

        TextPaint paint = originalPriceView.getPaint();
        paint.setAntiAlias(true);
        // setFlags replaces all the paint flags, so the original price is drawn anti-aliased and
        // struck through.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        //针对屏幕尺寸小于720的手机进行适应
        if (ScreenUtils.getScreenWidth(this) < 720) {
            Resources resources = getResources();
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_coun_info);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            layoutParams.height = (int) resources.getDimension(R.dimen.counp_info_height);
            relativeLayout.setLayoutParams(layoutParams);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.counp_title_textsize));
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.counp_price_textsize));
            originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.counp_normal_price_textsize));
            ViewGroup couponInfoLayout = (ViewGroup) findViewById(R.id.ll_coupon_info);
            layoutParams = couponInfoLayout.getLayoutParams();
            layoutParams.height = (int) resources.getDimension(R.dimen.activity_info_height);
            couponInfoLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * 请求产品信息
     */
    protected void requestCouponInfo() {
        // 请求参数
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", couponId);
            // uid is sent only when logged in; the stored UID defaults to "0".
            if (ParamTable.getBoolean(this, ParamKey.islogin, false)) {
                jo.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
            }
            // rid is added only when an order number is known, for example from the intent or from
            // a returned result.
            if (!TextUtils.isEmpty(orderSn)) {
                jo.put("rid", orderSn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared before posting, so a later resume does not reload unless something sets the flag
        // again.
        needsRefresh = false;
        super.postRequest("http://api.coupons.example/coupon/info", jo);
    }

    @Override
    protected LoadState parseResponse(String response) {
        // The dynamic containers are emptied first so that repeated refreshes do not pile up
        // duplicate rows.
        orderListContainer.removeAllViews();
        container.removeAllViews();
        aboutContainer.removeAllViews();

        JSONObject jo = null;
        try {
            // 获取参数
            jo = new JSONObject(response).getJSONObject("response_params");
            couponBean = new CouponItem2();
            couponBean.setImg(jo.getString("img"));
            couponBean.setCouponId(jo.getString("coupon_id"));
            couponBean.setTitle(jo.getString("title"));
            couponBean.setBuy(jo.getString("buy"));
            couponBean.setResidue(jo.getString("residue"));
            couponBean.setPrice(jo.getDouble("price"));
            // The price text is built from the raw string, so it keeps the server's formatting;
            // the double copy is stored separately.
            couponBean.setPriceText(String.format("￥%s", jo.getString("price")));
            couponBean.setOriginalPriceText(String.format("￥%s", jo.getString("originalprice")));
            // The server sends seconds and the bean keeps milliseconds: 90 becomes 90000.
            couponBean.setEndTime(jo.getLong("endtime") * 1000);
            couponBean.setStartTime(jo.getLong("start_time") * 1000);
            couponBean.setCloseTime(jo.getLong("close") * 1000);
            couponBean.setDescription(jo.getString("description"));
            couponBean.setEditorWord(jo.getString("editor_word"));
            couponBean.setForAge(jo.getString("for_age"));
            couponBean.setAttendMethod(jo.getString("attend_method"));
            couponBean.setMattersAttention(jo.getString("matters_attention"));
            couponBean.setTag(jo.getString("tag"));
            couponBean.setIsShare(jo.getString("is_share").equals("1"));
            couponBean.setLimitNum(jo.getInt("limitnum"));
            couponBean.setShare(jo.getString("share"));
            couponBean.setDiscount(jo.getString("discount") + "折");
            couponBean.setType(type);
            couponBean.setUseTime(jo.getString("use_time"));
            couponBean.setCouponRemind(jo.getString("coupon_remind"));
            couponBean.setTips(JsonUtils.optString(jo, "tips", ""));
            // The optional "time", in seconds, resets the shared TimeCounter clock. -1 marks it as
            // absent, and then the local clock is kept.
            long currTime = JsonUtils.optLong(jo, "time", -1L);
            if (currTime != -1) {
                TimeCounter.getInstance().setCurrentTime(currTime * 1000);
            }
            // A pre-sale coupon whose window is open becomes type 1. With start 1000, end 5000 and
            // now 3000, type 2 turns into 1. After the end, the type is left unchanged.
            if (type == 2 && TimeCounter.getInstance().getCurrentTime() >= couponBean.getStartTime()
                    && TimeCounter.getInstance().getCurrentTime() < couponBean.getEndTime()) {
                type = 1;
                couponBean.setType(type);
            }
            // 尚未开始时修正为预抢状态
            if (type == 1 && TimeCounter.getInstance().getCurrentTime() < couponBean.getStartTime()) {
                type = 2;
                couponBean.setType(type);
            }

            // Counts toward the end for type 1 and toward the start for type 2. If that moment has
            // passed, formatCountdown stops the timer and returns the finished text.
            couponBean.setTimeText(formatCountdown(TimeCounter.getInstance().getCurrentTime(), type == 1 ? couponBean.getEndTime() : couponBean.getStartTime()));
            couponBean.setRefund(JsonUtils.optInt(jo, "refund", 1));
            // The label is chosen after both corrections, so it matches the target used for the
            // countdown.
            timeLabelView.setText(type == 1 ? "结束时间" : "开始时间");

            // 商家列表
            JSONArray shoplist = jo.getJSONArray("shoplist");
            LayoutInflater layoutInflater = getLayoutInflater();

            // 动态添加项目
            int len = shoplist.length();
            // Each shop row gets its own PlaceInfo, which the name, phone-icon and address-icon
            // listeners receive.
            for (int i = 0; i < len; i++) {
                JSONObject itemView = shoplist.getJSONObject(i);
                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.setShopId(itemView.getString("shop_id"));
                placeInfo.setAddrX(itemView.getString("addr_x"));
                placeInfo.setAddrY(itemView.getString("addr_y"));
                placeInfo.setAddress(itemView.getString("address"));
                placeInfo.setEndTime(itemView.getString("endtime"));
                placeInfo.setOpenTime(itemView.getString("opentime"));
                placeInfo.setPhone(itemView.getString("phone"));
                placeInfo.setShopName(itemView.getString("shopname"));
                View root = layoutInflater.inflate(R.layout.shop_item, null);
                TextView titleView = (TextView) root.findViewById(R.id.tv_name);
                TextView timeView = (TextView) root.findViewById(R.id.tv_time);
                TextView addressView = (TextView) root.findViewById(R.id.tv_address);
                TextView phoneView = (TextView) root.findViewById(R.id.tv_phone);
                titleView.setText(placeInfo.getShopName());
                titleView.setOnClickListener(new CouponCodeCopyListener(this, placeInfo));
                addressView.setText(placeInfo.getAddress());
                phoneView.setText("联系电话: " + placeInfo.getPhone());
                root.findViewById(R.id.iv_phone).setOnClickListener(new CouponCallClickListener(this, placeInfo));
                root.findViewById(R.id.iv_address).setOnClickListener(new CouponMapClickListener(this, placeInfo));
                container.addView(root);
            }
            // Disk-cached placeholders are shown while loading, for an empty URI and on failure.
            DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w280)
                    .showImageOnFail(R.drawable.ico_default_w280).showImageOnLoading(R.drawable.ico_default_w280).build();
            // 处理关于优惠券信息
            JSONArray coupon_list = jo.getJSONArray("coupon_list");
            len = coupon_list.length();
            // Related coupons. The tag shows only when "surplus" is "1", and the price uses two
            // decimals, so 12.5 shows as ¥12.50. The local couponId here leaves the field
            // untouched.
            for (int i = 0; i < len; i++) {
                View root = layoutInflater.inflate(R.layout.searchlist_item, null);
                TextView titleView = (TextView) root.findViewById(R.id.tv_title);
                ImageView iconView2 = (ImageView) root.findViewById(R.id.iv_img);
                TextView priceView2 = (TextView) root.findViewById(R.id.tv_price);
                TextView discountView2 = (TextView) root.findViewById(R.id.tv_discount);
                TextView describeView = (TextView) root.findViewById(R.id.tv_content);
                TextView distanceView = (TextView) root.findViewById(R.id.tv_distance);
                View tag = root.findViewById(R.id.tv_tag);
                //render
                JSONObject itemView = coupon_list.getJSONObject(i);
                titleView.setText(itemView.getString("coupon_name"));
                ImageLoader.getInstance().displayImage(itemView.getString("coupon_img"), iconView2, imgOptions);
                tag.setVisibility(itemView.getString("surplus").equals("1") ? View.VISIBLE : View.GONE);
                discountView2.setText(String.format("%s折", itemView.getString("discount")));
                priceView2.setText(String.format("¥%.2f", itemView.getDouble("coupon_price")));
                describeView.setVisibility(View.GONE);
                distanceView.setVisibility(View.GONE);
                String couponId = itemView.getString("coupon_id");
                root.setOnClickListener(new CouponDetailLinkClickListener(this, couponId));
                aboutContainer.addView(root);
            }

            // With no related coupons, the section header is hidden.
            if (coupon_list.length() <= 0) {
                //隐藏
                findViewById(R.id.tv_ticket_id).setVisibility(View.GONE);
            }
            titleView.setText(couponBean.getTitle());
            priceView.setText(couponBean.getPriceText());
            originalPriceView.setText(couponBean.getOriginalPriceText());
            // The discount view is looked up on each parse rather than in onPreLoad.
            discountView = (TextView) findViewById(R.id.tv_discount);
            discountView.setText(couponBean.getDiscount());
            ((TextView) findViewById(R.id.tv_for_age)).setText(couponBean.getForAge());
            // Visibility is set in both branches so that a refresh can show a section again after
            // an earlier reply hid it.
            if (TextUtils.isEmpty(couponBean.getUseTime())) {
                findViewById(R.id.l_use_time).setVisibility(View.GONE);
            } else {
                findViewById(R.id.l_use_time).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_use_time)).setText(couponBean.getUseTime());
            }
            if (TextUtils.isEmpty(couponBean.getMattersAttention())) {
                findViewById(R.id.l_matters_attention).setVisibility(View.GONE);
            } else {
                findViewById(R.id.l_matters_attention).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_matters_attention)).setText(couponBean.getMattersAttention());
            }
            if (TextUtils.isEmpty(couponBean.getAttendMethod())) {
                findViewById(R.id.l_attend_method).setVisibility(View.GONE);
            } else {
                findViewById(R.id.l_attend_method).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_attend_method)).setText(couponBean.getAttendMethod());
            }
            descriptionView.setText(couponBean.getDescription());
            buyView.setText(couponBean.getBuy());
            residueView.setText(couponBean.getResidue());
            timeView.setText(couponBean.getTimeText());
            // Submit button rules. When "new_user" is "2", type 2 shows a disabled grey button if
            // already shared and an enabled share button if not. Type 1 shows pay if buttonType is
            // 1, otherwise grab if shared, otherwise share. For any other "new_user" value, only
            // buttonType 1 gives an enabled pay button; otherwise it is disabled and grey.
            if (jo.getString("new_user").equals("2")) {
                if (couponBean.getType() == 2) {// 预抢
                    if (couponBean.isShare()) {
                        submitButton.setText("即将开始");
                        submitButton.setClickable(false);
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.shape_bg_btn_gr);
                    } else {
                        submitButton.setText("分享后获得抢购资格");
                        submitButton.setClickable(true);
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(R.drawable.shape_bg_btn);
                    }
                } else {
                    submitButton.setText(buttonType == 1 ? "付款" : couponBean.isShare() ? "抢" : "分享后获得抢购资格");
                    submitButton.setBackgroundResource(R.drawable.shape_bg_btn);
                    submitButton.setClickable(true);
                    submitButton.setEnabled(true);
                }
            } else {
                if (buttonType == 1) {
                    submitButton.setText("付款");
                    submitButton.setBackgroundResource(R.drawable.shape_bg_btn);
                    submitButton.setClickable(true);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setText("新用户专享");
                    submitButton.setClickable(false);
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.shape_bg_btn_gr);
                }

            }
            // May be hidden again further down when "coupon_join" is not "1".
            submitButton.setVisibility(View.VISIBLE);
            // 设置图片信息
            DisplayImageOptions detailOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.ico_default_w720)
                    .showImageOnFail(R.drawable.ico_default_w720).showImageOnLoading(R.drawable.ico_default_w720).build();
            ImageLoader.getInstance().displayImage(couponBean.getImg(), imageView, detailOptions);
            iconView.setVisibility(couponBean.getTag().equals("1") ? View.VISIBLE : View.GONE);

            // The order section appears only when both "codeType" and "orderlist" are present and
            // not JSON null.
            if (jo.isNull("codeType") || jo.isNull("orderlist")) {
                orderLayout.setVisibility(View.GONE);
            } else {
                int codeType = jo.getInt("codeType");
                orderLayout.setVisibility(View.VISIBLE);
                JSONArray orderlist = jo.getJSONArray("orderlist");
                // 动态添加项目
                len = orderlist.length();
                for (int i = 0; i < len; i++) {
                    JSONObject itemView = orderlist.getJSONObject(i);
                    View root = layoutInflater.inflate(R.layout.order_item, null);
                    TextView titleView = (TextView) root.findViewById(R.id.tv_name);
                    TextView statusView = (TextView) root.findViewById(R.id.tv_status);
                    TextView applyRefundView = (TextView) root.findViewById(R.id.tv_submit);
                    // The last row hides its divider line.
                    if (i == len - 1) {
                        root.findViewById(R.id.halving_line).setVisibility(View.GONE);
                    }
                    // With codeType 1, every row shows the same orderSn field, hides the refund
                    // view and maps status 0 to 5 to a text. A status outside that range leaves
                    // the layout's default text.
                    if (codeType == 1) {
                        titleView.setText(String.format("订单号:%s", orderSn));
                        applyRefundView.setVisibility(View.GONE);
                        switch (itemView.getInt("status")) {
                            case 0:
                                statusView.setText("未付款");
                                break;
                            case 1:
                                statusView.setText("付款中");
                                break;
                            case 2:
                                statusView.setText("已付款");
                                break;
                            case 3:
                                statusView.setText("退款中");
                                break;
                            case 4:
                                statusView.setText("退款成功");
                                break;
                            case 5:
                                statusView.setText("已使用");
                                break;
                        }
                    } else {
                        // Other codeTypes show the redeem code. The refund view stays visible for
                        // status 0 or for any status outside 0 to 3, and the listener receives
                        // that row's code either way.
                        String code = itemView.getString("code");
                        titleView.setText(String.format("兑换券: %s", code));
                        switch (itemView.getInt("status")) {
                            case 0:
                                statusView.setText("未使用");
                                break;
                            case 1:
                                statusView.setText("已使用");
                                applyRefundView.setVisibility(View.GONE);
                                break;
                            case 2:
                                statusView.setText("已退款");
                                applyRefundView.setVisibility(View.GONE);
                                break;
                            case 3:
                                statusView.setText("退款中");
                                applyRefundView.setVisibility(View.GONE);
                                break;
                        }
                        applyRefundView.setOnClickListener(new CouponRefundClickListener(this, code));
                    }
                    orderListContainer.addView(root);
                }
            }

            // 评论列表
            ArrayList<PostItem> postList = new ArrayList<PostItem>();
            // Comment fields fall back to defaults, but "img_list" is required for each post.
            JSONArray postArray = jo.getJSONArray("post");
            len = postArray.length();
            for (int i = 0; i < len; i++) {
                PostItem postItem = new PostItem();
                JSONObject itemView = postArray.getJSONObject(i);

                postItem.author = JsonUtils.optString(itemView, "author", "");
                postItem.authorImg = JsonUtils.optString(itemView, "author_img", "");
                // "dateline" is in seconds and defaults to 0 before it is turned into
                // relative-time text.
                postItem.time = CommonUtils.formatTimeAgo(JsonUtils.optLong(itemView, "dateline", 0L) * 1000);
                postItem.uid = JsonUtils.optString(itemView, "uid", "");
                postItem.subject = JsonUtils.optString(itemView, "subject", "");
                postItem.id = JsonUtils.optString(itemView, "id", "");
                postItem.type = JsonUtils.optInt(itemView, "type", 0);
                postItem.likeNumber = JsonUtils.optInt(itemView, "like_number", 0);
                postItem.replyNumber = JsonUtils.optInt(itemView, "reply_number", 0);
                postItem.objectId = JsonUtils.optString(itemView, "object_id", "");
                postItem.isLike = JsonUtils.optInt(itemView, "is_like", 0);
                postItem.mid = JsonUtils.optString(itemView, "mid", "");
                postItem.userDetail = JsonUtils.optString(itemView, "user_detail", "");

                JSONArray imageArray = itemView.getJSONArray("img_list");
                List<String> imgArray = new ArrayList<String>();
                int alen = imageArray.length();
                for (int k = 0; k < alen; k++) {
                    imgArray.add(imageArray.getString(k));
                }
                postItem.images = imgArray;
                postList.add(postItem);
            }
            // A new adapter is built on each parse, so the list always shows just the latest
            // reply.
            CommentListAdapter postListAdapter = new CommentListAdapter(this, false);
            NoScrollListView postListView = (NoScrollListView) findViewById(R.id.listView1);
            TextView moreButton = (TextView) findViewById(R.id.tv_comment_count);
            postListView.setAdapter(postListAdapter);
            postListAdapter.setData(postList);

            postCount = jo.getInt("post_number");
            // Zero comments shows the placeholder; otherwise the count fills the string template.
            moreButton.setText(postCount == 0 ? "暂无评论，欢迎首发" : this.getString(R.string.template_all_commont_num, postCount));
            moreButton.setOnClickListener(this);

            // When the user has not joined this coupon activity, the purchase block, the button
            // frame, the original price and the discount are hidden. The bottom margin is cast to
            // LinearLayout.LayoutParams, so v_buttom's parent must be a LinearLayout.
            if (jo.getString("coupon_join").equals("1")) {// 参加该优惠券活动 1是参加
                findViewById(R.id.ll_coupon_info).setVisibility(View.VISIBLE);
                findViewById(R.id.fl_btn).setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_coupon_info).setVisibility(View.GONE);
                findViewById(R.id.fl_btn).setVisibility(View.GONE);
                originalPriceView.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = findViewById(R.id.v_buttom).getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = 10;
            }
            // 启动定时器
            startCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success and after a JSONException, so the loading state and the pull
        // header always end.
        dismissLoading();
        refreshView.onHeaderRefreshComplete();
        return null;
    }

    /**
     * 分享优惠券，shareLink为空时使用优惠券自带的分享内容
     */
    final void shareCoupon(String shareLink) {
        // The dialog is created lazily and then reused.
        if (shareHelper == null) {
            shareHelper = new ShareDialog(this, new CouponDetailDialogListener(this));
        }
        // Nothing is shown before couponBean has loaded.
        if (shareHelper != null && couponBean != null) {
            String shareUrl = "http://site.coupons.example/web/coupon?id=" + couponBean.getCouponId();
            // A non-null shareLink replaces the server's "share" text. The link and the image
            // always come from the coupon.
            if (shareLink != null) {
                shareHelper.show(submitButton, shareLink, "", couponBean.getImg(), shareUrl, couponBean.getCouponId(), "coupon");
            } else {
                shareHelper.show(submitButton, couponBean.getShare(), "", couponBean.getImg(), shareUrl, couponBean.getCouponId(), "coupon");
            }
        }
    }

    /**
     * 提交退款请求
     */
    public void requestRefund(String password) {
        // Sends the current orderSn with the given password. Loading shows until the response
        // handler takes over.
        JSONObject jo = new JSONObject();
        try {
            jo.put("order_sn", orderSn);
            jo.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        ApiClient.getInstance().postJson(this, "https://api.coupons.example/pay/index/backpay", jo, new CouponRefundResponseHandler(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                Intent intent = new Intent();
                // Logged-out users are sent to login, and needsRefresh makes the next onResume
                // reload. When logged in, buttonType 1 pays. Otherwise an unshared coupon opens
                // sharing, and a shared one, or a null couponBean, goes on to requestUserPhone.
                if (ParamTable.getBoolean(this, ParamKey.islogin, false)) {
                    if (buttonType == 1) {
                        payByAlipay();
                    } else {
                        if (couponBean != null && !couponBean.isShare()) {//分享后获取抢购资格
                            shareCoupon(null);
                        } else {//抢
                            requestUserPhone();
                        }
                    }
                } else {
                    intent.setClass(this, LoginActivity.class);
                    needsRefresh = true;
                    startActivity(intent);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_right:
                shareCoupon(null);
                break;
            case R.id.tv_to_detail:
                // Needs loaded data for the HTML. Each open also records a StatService event.
                if (couponBean != null) {
                    Intent detailIntent = new Intent(this, WebViewActivity.class);
                    detailIntent.setAction("com.mivara.wanfantian.imagetxtdetail");
                    detailIntent.putExtra("title", "图文详情");
                    detailIntent.putExtra("html", couponBean.getDetailHtml());
                    startActivity(detailIntent);
                    StatService.onEvent(this, "10", "pass", 1);
                }
                break;
        }
    }

    /**
     * 获取用户手机号
     */
    private void requestUserPhone() {
        JSONObject jo = new JSONObject();
        try {
            // Uses the stored UID, or "0" if none is saved.
            jo.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        ApiClient.getInstance().postJson(this, "http://api.coupons.example/user/phone", jo, new CouponContactsResponseHandler(this));
    }

    /**
     * 调用阿里支付宝
     */
    private void payByAlipay() {
        // Loading shows before the request is built. paytype "1" selects the payment type named in
        // the comment.
        showLoading();
        JSONObject jo = new JSONObject();
        try {
            jo.put("order_sn", orderSn);
            // If building the request fails, the method returns before posting.
            jo.put("paytype", "1");// 1支付宝
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ApiClient.getInstance().postJson(this, "http://api.coupons.example/pay/index/alipay", jo, new CouponPayResponseHandler(this));
    }

    /**
     * 支付成功通知
     */
    final void notifyPaySuccess(String orderSn) {
        JSONObject jo = new JSONObject();
        try {
            // Uses the parameter, not the orderSn field, and reports pay_status 1.
            jo.put("order_sn", orderSn);
            jo.put("pay_status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this, "http://api.coupons.example/pay/notify/index", jo, new CouponDetailNoopResponseHandler(this));
    }

    /**
     * 显示分享对话框
     */
    public void showShareDialog() {
        // Runs only when the stored flag allows it (default true) and a coupon has loaded. The
        // checkbox listener goes to the dialog together with the confirm listener.
        if (ParamTable.getBoolean(this, ParamKey.isShowCheckDialog, true) && couponBean != null) {
            DialogUtils.showConfirmDialog(this, "提示", "分享给好友，大家一起来凑凑热闹？", "取消",
                    "确定", new ShareDialogClickListener(this), new CouponDetailCheckedChangeListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 1 stores the returned "rid" in orderSn. It offers the share dialog
        // only when rid is non-empty and "buttontype" is 0; a missing extra reads as -1, so no
        // dialog. It reloads in every case. Request 2 with result 1 only reloads.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                orderSn = data.getStringExtra("rid");
                int buttonType_Pay = data.getIntExtra("buttontype", -1);
                if (!TextUtils.isEmpty(orderSn) && buttonType_Pay == 0) {
                    showShareDialog();
                }
            }
            refreshView.headerRefreshing();
        } else if (requestCode == 2 && resultCode == 1) {//需要刷新的处理
            refreshView.headerRefreshing();
        }
    }

    /**
     * 开启定时器
     */
    public synchronized void startCountdown() {
        // Synchronized on the activity so that only one scheduler exists. The initial delay of 0
        // runs the first tick at once, then every second.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new CountdownTask(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * 停止定时器
     */
    public synchronized void stopCountdown() {
        // Also synchronized on the activity. formatCountdown calls it while already holding that
        // lock, on the scheduler thread. shutdownNow cancels later ticks, and setting the field to
        // null lets startCountdown create a new scheduler.
        if (scheduler != null) {
            synchronized (scheduler) {
                if (!scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                    scheduler = null;
                }
            }
        }
    }

    /**
     * 返回格式化之后的倒计时时间
     */
    synchronized String formatCountdown(long currentTime, long dateline) {
        // Splits the remaining milliseconds into days, hours, minutes and seconds. 90061000 gives
        // 1 day, 1 hour, 1 minute and 1 second, shown as "1天 1:01:01"; minutes and seconds are
        // zero-padded and hours are not.
        long expTime = dateline - currentTime;
        // 时间到，关闭定时器
        if (expTime <= 0) {
            // The switch from type 2 to 1 still stops the timer, so the countdown to the end time
            // only shows after the next startCountdown.
            if (type == 2) {
                type = 1;// 预抢->抢
            }
            stopCountdown();
            return "已结束";
        }
        long d = expTime / (1000 * 60 * 60 * 24);
        long h = (expTime - d * 1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long m = (expTime - d * 1000 * 60 * 60 * 24 - h * 1000 * 60 * 60) / (1000 * 60);
        long s = (expTime - d * 1000 * 60 * 60 * 24 - h * 1000 * 60 * 60 - m * 1000 * 60) / 1000;
        return String.format("%1$s天 %2$s:%3$02d:%4$02d", d, h, m, s);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestCouponInfo();
    }

    /**
     * 倒计时线程
     */
    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread. It only updates the bean's text and posts to
            // timerHandler, and leaves the views alone.
            synchronized (timeView) {
                if (couponBean != null) {
                    couponBean.setTimeText(formatCountdown(TimeCounter.getInstance().getCurrentTime(), type == 1 ? couponBean.getEndTime() : couponBean.getStartTime()));
                    timerHandler.obtainMessage().sendToTarget();
                }
            }
        }

    }
}
