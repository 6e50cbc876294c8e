/*
 * Shows the detail screen for one place. A pull-to-refresh, which onPreLoad also starts once,
 * calls loadPlaceData; it posts the place id, the stored coordinates and the user id through the
 * base class. parseResponse then fills the header, info rows, web description, ticket list and
 * comment list from the reply's response_params object. Scroll callbacks compare the offset with
 * the title position cached in onWindowFocusChanged to swap the header background. The collect,
 * share and comment actions read fields that parseResponse stores (isCollected, the share texts,
 * postNumber, title, cover), so they act on the latest loaded reply.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CommentListAdapter;
import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CustomEditWordView;
import com.mivara.wanfantian.widget.CustomScrollView;
import com.mivara.wanfantian.widget.CustomTicketView;
import com.mivara.wanfantian.widget.NoScrollListView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去处
 *
 */

public class PlaceDetailExActivity extends BaseActivity implements View.OnClickListener,
        CustomScrollView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    public static final String TAG = PlaceDetailExActivity.class.getSimpleName();
    private ImageButton btnBack = null;
    private ImageButton btnRight = null;
    /**
     * Collect toggle: parseResponse sets its icon from isCollected on each parse, and a click runs
     * toggleCollect.
     */
    ImageButton btnCollect = null;
    private ImageView coverImage = null;
    private TextView titleView = null;

    private PullToRefreshView refreshView = null;
    private CustomScrollView scrollView = null;
    private RelativeLayout headLayout = null;
    private WebView webView = null;
    private CustomEditWordView editWordView = null;
    private CustomTicketView ticketView = null;
    private TextView priceView = null;
    private TextView timeView = null;
    private TextView ageView = null;
    private View phoneLayout = null;
    private TextView phoneView = null;
    private TextView addressView = null;
    private NoScrollListView goodsListView = null;
    private TextView commentCountView = null;
    /**
     * Place id from the place_id extra; it becomes null when the extra is absent, which
     * toggleCollect and showShareDialog check.
     */
    String placeId = "";

    private int scrollTop;
    /**
     * Title top and height, both 0 until the window first gains focus; onScroll compares the
     * scroll offset with them.
     */
    private int titleTop = 0, titleHeight = 0;
    /**
     * Set when toggleCollect sends a logged-out user to the login screen; onResume then restarts
     * the header refresh once and clears the flag.
     */
    private boolean pendingRefresh = false;
    /**
     * 0 means not collected and any other value means collected; read from is_collect and used by
     * toggleCollect to choose add or del.
     */
    int isCollected = 0;
    /**
     * Total comment count from post_number; zero sends a tap on the comment count to the
     * first-post screen or to login instead of the comment list.
     */
    private int postNumber = 0;


    /**
     * Null until parseResponse reads them (defaulting to empty strings), so showShareDialog does
     * nothing before the first successful reply.
     */
    private String shareTitle = null, shareImage = null, shareContent = null;
    /**
     * Place title and cover URL from the last reply, passed on to the comment screens.
     */
    private String title, cover;

    private DisplayImageOptions imageOptions;
    private ShareDialog sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail_main);
        // The id has to be read before onPreLoad, because onPreLoad ends by starting the first
        // refresh, and that refresh sends placeId.
        readPlaceId();
        onPreLoad();
    }

    public void readPlaceId() {
        Intent intent = getIntent();
        if (intent != null) {
            placeId = intent.getStringExtra("place_id");
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // Display options for the cover image
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w720).showImageOnLoading(R.drawable.ico_default_w720).showImageOnFail(R.drawable.ico_default_w720)
                .build();

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnRight = (ImageButton) findViewById(R.id.ibtn_right);
        btnRight.setOnClickListener(this);
        btnCollect = (ImageButton) findViewById(R.id.ibtn_right_1);
        btnCollect.setVisibility(View.VISIBLE);
        btnCollect.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.iv_img);
        // The cover is sized to the screen width at a 2:1 ratio, so a 1080-pixel-wide screen gives
        // 1080 by 540; this is skipped when the view has no layout params.
        ViewGroup.LayoutParams imageLayout = coverImage.getLayoutParams();
        if (imageLayout != null) {
            imageLayout.width = ScreenUtils.getScreenWidth(this);
            imageLayout.height = ScreenUtils.getScreenWidth(this) / 2;
            coverImage.setLayoutParams(imageLayout);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView1);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        // These info rows are looked up inside the scroll view's content.
        priceView = (TextView) scrollView.findViewById(R.id.tv_price);
        timeView = (TextView) scrollView.findViewById(R.id.tv_time);
        ageView = (TextView) scrollView.findViewById(R.id.tv_age);
        phoneLayout = (View) scrollView.findViewById(R.id.rl_phone);
        phoneView = (TextView) scrollView.findViewById(R.id.tv_phone);
        addressView = (TextView) scrollView.findViewById(R.id.tv_address);
        goodsListView = (NoScrollListView) findViewById(R.id.listView1);
        // The comment list and, below, the web view are made non-focusable, so they do not take
        // focus inside the scroll view.
        goodsListView.setFocusable(false);
        goodsListView.setFocusableInTouchMode(false);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        scrollView.setOnScrollListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setFootEndber(false);
        // The refresh header's listener is this activity, whose onHeaderRefresh runs
        // loadPlaceData.
        refreshView.setOnHeaderRefreshListener(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setOnLongClickListener(new PlaceDetailLongClickListener(this));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // The description page is fetched with no cache, while the application cache is capped at
        // 1024 × 1024 = 1,048,576 bytes.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheMaxSize(1024l * 1024l);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Appends an app marker and MyApplication.versionName to the system user agent, so every
        // request from this web view carries them.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + "/wft/android/client/"
                + MyApplication.versionName);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        editWordView = (CustomEditWordView) findViewById(R.id.custom_edit_id);
        ticketView = (CustomTicketView) findViewById(R.id.custom_ticket_id);
        // Starts the first load through the same header refresh path that a pull uses.
        refreshView.headerRefreshing();
    }

    /**
     * Receives the scroll offset l. At or past titleTop the header turns solid white; below
     * titleTop it goes back to the topic_head drawable. Example: with titleTop 300, l = 320 gives
     * white and l = 120 gives the drawable. Before focus titleTop is 0, so any offset gives white.
     */
    @Override
    public void onScroll(int l) {
        if (l >= titleTop) {
            headLayout.setBackgroundColor(Color.WHITE);
        } else if (l <= (titleTop + titleHeight)) {
            headLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.topic_head));
        }
        lastScrollY = l;
    }

    /**
     * Last offset seen by onScroll; -1 until the first scroll event.
     */
    private int lastScrollY = -1;

    /**
     * View positions are known only after layout, so the title's top and height and the scroll
     * view's top are cached when the window gains focus, and again each time focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            titleTop = titleView.getTop();
            titleHeight = titleView.getHeight();
            scrollTop = scrollView.getTop();

        }
    }

    /**
     * Fills the whole screen from the response_params object and stores the fields that the click
     * handlers read later. A JSONException, such as one from a missing response_params or
     * post_list, skips all later steps. Even then the loading indicator is dismissed and the
     * refresh header is closed before the base class result is returned.
     */
    @Override
    protected LoadState parseResponse(String response) {
        try {
            JSONObject jsonData = new JSONObject(response)
                    .getJSONObject("response_params");
            shareTitle = JsonUtils.optString(jsonData, "share_title", "");
            shareImage = JsonUtils.optString(jsonData, "share_img", "");
            shareContent = JsonUtils.optString(jsonData, "share_content", "");

            // 是否收藏
            isCollected = JsonUtils.optInt(jsonData, "is_collect", 0);
            if (isCollected == 0) {// 未收藏
                btnCollect.setImageResource(R.drawable.collect_normal);
            } else {
                btnCollect.setImageResource(R.drawable.collect_foc);
            }
            // PlaceInfo carries the fields that the call and map listeners need; price and
            // distance are left empty.
            PlaceInfo placeInfo = new PlaceInfo();
            placeInfo.setPrice("");
            placeInfo.setAddrX(JsonUtils.optString(jsonData, "addr_x", ""));
            placeInfo.setAddrY(JsonUtils.optString(jsonData, "addr_y", ""));
            placeInfo.setAddress(JsonUtils.optString(jsonData, "address", ""));
            placeInfo.setDistance("");
            placeInfo.setOpenTime(JsonUtils.optString(jsonData, "open_time", ""));
            placeInfo.setPhone(JsonUtils.optString(jsonData, "phone", ""));
            title = JsonUtils.optString(jsonData, "title", "");
            placeInfo.setTitle(title);
            // show title
            titleView.setText(placeInfo.getTitle());
            cover = JsonUtils.optString(jsonData, "cover", "");
            // appendScreenSize adjusts the cover URL for the image view; an empty cover shows the
            // default drawable through imageOptions.
            ImageLoader.getInstance().displayImage(CommonUtils.appendScreenSize(cover, coverImage), coverImage, imageOptions);
            editWordView.setEditWord(JsonUtils.optString(jsonData,
                    "editor_word", ""));
            priceView.setText(JsonUtils.optString(jsonData, "reference_price",
                    ""));
            timeView.setText(placeInfo.getOpenTime());
            ageView.setText(JsonUtils.optString(jsonData, "age_for", ""));
            phoneView.setText(placeInfo.getPhone());
            // Each parse builds new listeners holding this reply's PlaceInfo, so the call and map
            // actions use the newest phone and address.
            phoneLayout.setOnClickListener(new PlaceDetailCallListener(this, placeInfo));
            addressView.setText(placeInfo.getAddress());
            addressView.setOnClickListener(new PlaceDetailMapListener(this, placeInfo));
            // The information field is loaded into the web view as a URL.
            webView.loadUrl(JsonUtils.optString(jsonData, "information", ""));
            // good_list is optional; when it is absent, the ticket view still receives an empty
            // list.
            JSONArray goodsList = JsonUtils.optJSONArray(jsonData, "good_list", (JSONArray) null);
            List<GameItem> goodsArray = new ArrayList<GameItem>();
            GameItem goodsItem = null;
            if (goodsList != null) {
                for (int i = 0; i < goodsList.length(); i++) {
                    JSONObject jsonObject = goodsList.getJSONObject(i);
                    goodsItem = new GameItem();
                    goodsItem.id = JsonUtils.optString(jsonObject, "id", "");
                    goodsItem.cover = JsonUtils.optString(jsonObject, "cover", "");
                    goodsItem.name = JsonUtils.optString(jsonObject, "name", "");
                    goodsItem.price = JsonUtils.optDouble(jsonObject, "price", 0.0);
                    goodsItem.have = JsonUtils.optInt(jsonObject, "coupon_have", 0);

                    goodsArray.add(goodsItem);
                }
            }
            ticketView.setDataLists(goodsArray);
            List<PostItem> postList = new ArrayList<PostItem>();
            PostItem commentItem = null;
            // Unlike good_list, post_list is required: getJSONArray throws when it is missing,
            // which skips the comment list and the count.
            JSONArray commentListJsonArray = jsonData.getJSONArray("post_list");
            int numbers = commentListJsonArray.length();
            for (int i = 0; i < numbers; i++) {
                commentItem = new PostItem();
                JSONObject jsonObject = commentListJsonArray.getJSONObject(i);
                commentItem.author = JsonUtils.optString(jsonObject, "author", "");
                commentItem.authorImg = JsonUtils.optString(jsonObject, "author_img", "");
                // 取得发帖时间
                commentItem.time = CommonUtils.formatTimeAgo(JsonUtils.optLong(jsonObject, "dateline", 0L) * 1000l);
                commentItem.uid = JsonUtils.optString(jsonObject, "uid", "");
                commentItem.subject = JsonUtils.optString(jsonObject, "subject", "");
                commentItem.id = JsonUtils.optString(jsonObject, "id", "");
                commentItem.type = JsonUtils.optInt(jsonObject, "type", 0);
                commentItem.likeNumber = JsonUtils.optInt(jsonObject, "like_number", 0);
                commentItem.replyNumber = JsonUtils.optInt(jsonObject, "reply_number", 0);
                commentItem.objectId = JsonUtils.optString(jsonObject, "object_id", "");
                commentItem.isLike = JsonUtils.optInt(jsonObject, "is_like", 0);
                commentItem.mid = JsonUtils.optString(jsonObject, "mid", "");
                commentItem.userDetail = JsonUtils.optString(jsonObject, "user_detail", "");
                // Images collected from the message parts; the list is assigned even when parsing
                // fails and keeps whatever was added before the failure.
                List<String> subImageList = new ArrayList<String>();
                // This local holds the message field, which is parsed again below as a JSON array.
                String dateline = JsonUtils.optString(jsonObject, "message", "");
                try {
                    // message is a JSON array of parts: t == 1 text, t == 2 image path
                    JSONArray col = new JSONArray(dateline);
                    JSONObject jsonData1;
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < col.length(); j++) {
                        jsonData1 = col.getJSONObject(j);
                        int t = JsonUtils.optInt(jsonData1, "t", 0);
                        if (t == 1) {
                            String val = JsonUtils.optString(jsonData1, "val", "");
                            // Text parts are joined with no separator, so parts "ab" and "cd" give
                            // "abcd".
                            sb.append(val);
                        }
                        if (t == 2) {

                            // Image parts hold a path, which is prefixed with the fixed API host
                            // base.
                            subImageList.add("http://api.example/" + JsonUtils.optString(jsonData1, "val", ""));
                        }
                    }
                    commentItem.content = sb.toString();

                } catch (Exception e) {
                    // A malformed message affects only this comment: content is not assigned and
                    // the loop moves on to the next post.
                    e.printStackTrace();
                }
                commentItem.images = subImageList;
                postList.add(commentItem);
            }
            // A new adapter is built on each parse, so a refresh replaces the list instead of
            // adding to it; listView1 carries the comments, not the goods.
            CommentListAdapter commentListAdapter = new CommentListAdapter(this);
            goodsListView.setAdapter(commentListAdapter);
            commentListAdapter.addAll(postList);
            postNumber = JsonUtils.optInt(jsonData, "post_number", 0);
            // Zero shows a prompt inviting the first comment; otherwise the count is formatted
            // into template_all_commont_num.
            commentCountView.setText(postNumber == 0 ? "暂无评论，欢迎首发" : getString(R.string.template_all_commont_num, postNumber));
            commentCountView.setOnClickListener(this);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismissLoading();
        refreshView.onHeaderRefreshComplete();
        return super.parseResponse(response);
    }

    @Override
    public void handleResult(LoadState state, int type) {
        super.handleResult(state, type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once after returning from the login screen that toggleCollect opened.
        if (pendingRefresh) {
            refreshView.headerRefreshing();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_right:
                showShareDialog();
                break;
            // The comment tap uses postNumber from the last reply. With no comments, a logged-in
            // user goes to startCommentStand and anyone else goes to the login screen. Otherwise
            // the comment list opens through startComment.
            case R.id.tv_comment_count:
                intent = new Intent();
                // 没有图文列表
                if (postNumber == 0) {
                    boolean isLogin = ParamTable.getBoolean(this,
                            ParamTable.ParamKey.islogin, false);
                    if (isLogin) {
                        ActivityNavigator.startCommentStand(this, placeId, 3, 2, title, cover);
                    } else {
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ActivityNavigator.startComment(this, placeId, 3, title, cover, false);
                }

                break;
            case R.id.ibtn_right_1:
                toggleCollect();
                break;
        }
    }

    /**
     * Creates the share dialog once and shows it anchored to the scroll view, with a link built
     * from placeId. It does so only when placeId and all three share fields are set.
     */
    private void showShareDialog() {

        if (sharePopup == null) {
            sharePopup = new ShareDialog(this, null);
        }
        if (sharePopup != null && placeId != null && shareTitle != null
                && shareContent != null && shareImage != null) {
            String shareUrl = "http://share.example/web/place?id=" + placeId;
            sharePopup
                    .show(scrollView, shareTitle, shareContent,
                            shareImage, shareUrl, placeId,
                            "shop");
        }
    }

    /**
     * Adds the place to the user's collection or removes it, depending on isCollected. A
     * logged-out user goes to the login screen with pendingRefresh set, so the page reloads on
     * return. A null or empty placeId sends nothing.
     */
    public void toggleCollect() {
        if (placeId != null) {
            boolean isLogin = ParamTable.getBoolean(PlaceDetailExActivity.this, ParamTable.ParamKey.islogin, false);
            if (!isLogin) {
                this.pendingRefresh = true;
                Intent intent = new Intent();
                intent.setClass(PlaceDetailExActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(placeId)) {
                    JSONObject params = new JSONObject();
                    try {
                        // uid falls back to "0" when none is stored.
                        params.put("uid", ParamTable.getString(
                                PlaceDetailExActivity.this, ParamTable.ParamKey.UID, "0"));
                        if (isCollected == 0) {// 未收藏
                            params.put("act", "add");
                        } else {// 已收藏
                            params.put("act", "del");
                        }
                        params.put("type", "shop");
                        params.put("link_id", placeId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // showLoading runs before the request; PlaceFavoriteResponseHandler receives
                    // this activity.
                    showLoading();
                    // 收藏去处
                    ApiClient.getInstance().postJson(this, "http://api.example/user/collect/update", params,
                            new PlaceFavoriteResponseHandler(this));
                }
            }
        }
    }


    /**
     * Only requestCode 2 with resultCode 1 reloads the page. If the result also carries a
     * non-empty shareId, the new post is shared as a "word" item with a link built from that id.
     * These locals shadow the share fields, so the place's own share texts stay unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1) {
            this.refreshView.headerRefreshing();
            if (data != null && requestCode == 2) {
                String shareId = data.getStringExtra("shareId");
                String shareTitle = data.getStringExtra("shareTitle");
                String shareContent = data.getStringExtra("shareContent");
                String shareImg = data.getStringExtra("shareImg");
                String shareUrl = "http://share.example/web/circle?id=" + shareId;
                if (!TextUtils.isEmpty(shareId)) {
                    ShareUtils.getInstance(PlaceDetailExActivity.this).share(
                            PlaceDetailExActivity.this, shareId, "word", shareTitle,
                            shareContent, shareUrl, shareImg, null);
                }
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadPlaceData();
    }

    /**
     * Sends the place id, the stored longitude as addr_x and latitude as addr_y, and the uid, each
     * of the last three "0" when unset, through the base class's postRequest. A JSONException
     * while building the params leaves the later keys out, but the request is still sent.
     */
    protected void loadPlaceData() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", placeId);
            params.put("addr_x", ParamTable.getString(PlaceDetailExActivity.this,
                    ParamTable.ParamKey.lontitude, "0"));
            params.put("addr_y", ParamTable.getString(PlaceDetailExActivity.this,
                    ParamTable.ParamKey.latitude, "0"));
            params.put("uid", ParamTable.getString(PlaceDetailExActivity.this, ParamTable.ParamKey.UID, "0"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        super.postRequest("http://api.example/place/index", params);
    }

}
