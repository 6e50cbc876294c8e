/*
 * Shows one merchant's detail page. The organizer id comes from the launching Intent, and
 * onPreLoad binds the views and starts a header refresh; onHeaderRefresh then posts the detail
 * request. parseResponse turns the response body into the shared organizerDetail, the collect
 * icon, the ticket strip and the comment list. The click handlers read organizerDetail and
 * organizerId to open comments, the rich-text detail, the dial prompt, sharing and collecting, and
 * most of them do nothing until a response has been parsed. The pendingRefresh flag is set when a
 * logged-out user taps collect, and it makes onResume reload the page on return.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CommentListAdapter;
import com.mivara.wanfantian.bean.GameItem;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.OrganizerDetail;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CustomTicketView;
import com.mivara.wanfantian.widget.NoScrollListView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 */
public class OrganizerDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener {
    public static final String TAG = OrganizerDetailActivity.class.getSimpleName();

    private View backButton = null;
    private View rightButton = null;
    private TextView titleView = null;
    private PullToRefreshView refreshView = null;
    /**
     * Stays empty when there is no Intent, but becomes null if the Intent lacks the "organizerid"
     * extra, because getStringExtra returns null then; it is sent as the request id and appended
     * to the share URL.
     */
    String organizerId = "";// 传进来的商家id
    /**
     * Null until the first parse; the click handlers check it before reading merchant fields, and
     * later refreshes overwrite the same instance.
     */
    OrganizerDetail organizerDetail = null;
    /**
     * Taken from "post_number"; a value of 0 makes a tap on the comment count open the
     * first-comment path instead of the full comment list.
     */
    private int postCount = 0;
    private TextView contentView = null;
    private TextView countTitleView = null;
    private View detailButton = null;
    private View phoneLayout = null;
    private TextView phoneView = null;
    // 票部分
    private CustomTicketView ticketView = null;
    ImageButton collectButton = null;
    // 评论部分
    private NoScrollListView listView;
    private TextView commentCountView = null;
    private CommentListAdapter postAdapter = null;
    private ShareDialog shareDialog = null;
    /**
     * Mirrors "is_collect" from the last response: 1 shows the focused icon and makes
     * toggleCollect send "del"; any other value sends "add".
     */
    int collectState = 0;
    /**
     * Set only by toggleCollect when it sends the user to log in, so the page reloads with that
     * user's collect state once this activity resumes.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organizer_detail_main);
        // The id is read before onPreLoad, which starts the first refresh and so the detail
        // request that sends this id.
        loadOrganizerId();
        onPreLoad();
    }

    /**
     * 接收传过来的唯一id
     */
    public void loadOrganizerId() {
        Intent intent = getIntent();
        if (intent != null) {
            organizerId = intent.getStringExtra("organizerid");
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightButton = findViewById(R.id.ibtn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_bar_title);

        ticketView = (CustomTicketView) findViewById(R.id.custom_ticket_id);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setFootEndber(false);
        // Starts the first load through the refresh header; the listener registered two lines
        // above is onHeaderRefresh, which calls requestDetail.
        refreshView.headerRefreshing();

        countTitleView = (TextView) findViewById(R.id.tv_coun_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        detailButton = findViewById(R.id.tv_to_detail);
        phoneLayout = findViewById(R.id.rl_phone);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        collectButton = (ImageButton) findViewById(R.id.ibtn_collcet);
        // Shows the not-collected icon until parseResponse sets the icon from "is_collect".
        collectButton.setImageResource(R.drawable.collect_normal);
        collectButton.setVisibility(View.VISIBLE);
        collectButton.setOnClickListener(this);

        listView = (NoScrollListView) findViewById(R.id.listView1);
        listView.setFocusable(false);
        postAdapter = new CommentListAdapter(this, false);
        listView.setAdapter(postAdapter);

        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
    }

    /**
     * 解析响应内容。
     *
     * @param body json字符串
     */
    @Override
    protected LoadState parseResponse(String body) {
        try {
            JSONObject jo = new JSONObject(body);
            // All fields sit under "response_params"; if that key is missing, getJSONObject
            // throws, and the outer catch skips every view update below.
            JSONObject jsonObject2 = jo.getJSONObject("response_params");
            if (organizerDetail == null) {
                organizerDetail = new OrganizerDetail();
            }
            // A missing "is_collect" counts as 0, so the icon falls back to not collected.
            collectState = JsonUtils.optInt(jsonObject2, "is_collect", 0);
            if (collectState == 1) {
                collectButton.setImageResource(R.drawable.collect_foc);
            } else {
                collectButton.setImageResource(R.drawable.collect_normal);
            }
            organizerDetail.cover = JsonUtils.optString(jsonObject2, "cover", "");
            organizerDetail.name = JsonUtils.optString(jsonObject2, "name", "");
            organizerDetail.brief = JsonUtils.optString(jsonObject2, "brief", "");
            organizerDetail.information = JsonUtils.optString(jsonObject2, "information", "");
            organizerDetail.address = JsonUtils.optString(jsonObject2, "address", "");
            organizerDetail.addrX = JsonUtils.optString(jsonObject2, "addr_x", "");
            organizerDetail.addrY = JsonUtils.optString(jsonObject2, "addr_y", "");
            organizerDetail.phone = JsonUtils.optString(jsonObject2, "phone", "");
            organizerDetail.shareContent = JsonUtils.optString(jsonObject2, "share_content", "");
            organizerDetail.shareTitle = JsonUtils.optString(jsonObject2, "share_title", "");
            organizerDetail.shareImg = JsonUtils.optString(jsonObject2, "share_img", "");
            // Runs before the ticket and comment arrays are parsed, so the name, brief and phone
            // still show if a later step throws.
            updateViews();

            // 解析票务列表
            List<GameItem> mGameItems = new ArrayList<GameItem>();
            // "game" is optional: when it is absent the list stays empty, and setTickets receives
            // an empty list.
            JSONArray ticketArray = JsonUtils.optJSONArray(jsonObject2, "game", (JSONArray) null);
            if (null != ticketArray) {
                for (int i = 0; i < ticketArray.length(); i++) {
                    JSONObject obj = ticketArray.getJSONObject(i);
                    GameItem gameItem = new GameItem();
                    gameItem.id = JsonUtils.optString(obj, "id", "");
                    gameItem.cover = JsonUtils.optString(obj, "thumb", "");
                    gameItem.name = JsonUtils.optString(obj, "name", "");
                    gameItem.price = JsonUtils.optDouble(obj, "price ", 0);
                    gameItem.oldPrice = JsonUtils.optDouble(obj, "old_price ", 0);
                    gameItem.have = JsonUtils.optInt(obj, "have", 0);
                    mGameItems.add(gameItem);
                }
            }
            ticketView.setTickets(mGameItems);

            // 解析评论列表
            List<PostItem> postItems = new ArrayList<PostItem>();
            // Unlike "game", "post_list" is required: getJSONArray throws when it is absent, which
            // skips the adapter refill and the comment count below.
            JSONArray postArray = jsonObject2.getJSONArray("post_list");
            for (int i = 0, n = postArray.length(); i < n; ++i) {
                PostItem postItem = new PostItem();
                JSONObject jsonObject3 = postArray.getJSONObject(i);
                postItem.author = JsonUtils.optString(jsonObject3, "author", "");
                postItem.authorImg = JsonUtils.optString(jsonObject3, "author_img", "");
                // "dateline" is in seconds and is scaled to milliseconds before formatting; for
                // example 60 becomes 60000.
                postItem.time = CommonUtils.formatTimeAgo(JsonUtils.optLong(jsonObject3, "dateline", 0L) * 1000);
                postItem.uid = JsonUtils.optString(jsonObject3, "uid", "");
                postItem.subject = JsonUtils.optString(jsonObject3, "subject", "");
                postItem.id = JsonUtils.optString(jsonObject3, "id", "");
                postItem.type = JsonUtils.optInt(jsonObject3, "type", 0);
                postItem.objectId = JsonUtils.optString(jsonObject3, "object_id", "");
                postItem.likeNumber = JsonUtils.optInt(jsonObject3, "like_number", 0);
                postItem.replyNumber = JsonUtils.optInt(jsonObject3, "reply_number", 0);
                postItem.isLike = JsonUtils.optInt(jsonObject3, "is_like", 0);
                postItem.mid = JsonUtils.optString(jsonObject3, "mid", "");
                postItem.userDetail = JsonUtils.optString(jsonObject3, "user_detail", "");

                List<String> imgs = new ArrayList<String>();
                // "message" is itself a JSON array held as a string; each entry has a type "t" and
                // a value "val".
                String behaviors = JsonUtils.optString(jsonObject3, "message", "");
                // 解析message字段
                try {
                    JSONArray messageArray = new JSONArray(behaviors);
                    StringBuilder sbContent = new StringBuilder();
                    for (int j = 0, count = messageArray.length(); j < count; ++j) {
                        JSONObject entryObj = messageArray.getJSONObject(j);
                        int type = JsonUtils.optInt(entryObj, "t", 0);
                        // Type 1 entries are text and are joined in order into one string; type 2
                        // entries are image paths that are prefixed with the API host; any other
                        // type is ignored.
                        if (type == 1) {
                            sbContent.append(JsonUtils.optString(entryObj, "val", ""));
                        }
                        if (type == 2) {
                            imgs.add("http://api.example/" + JsonUtils.optString(entryObj, "val", ""));
                        }
                    }
                    // Set only when the whole message array parses; on a parse error content stays
                    // unset, and images keeps whatever entries were collected before the error.
                    postItem.content = sbContent.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postItem.images = imgs;
                postItems.add(postItem);
            }

            // Clearing first makes each refresh replace the comment list rather than append to it.
            postAdapter.clear();
            postAdapter.addAll(postItems);

            // With 0 the label invites a first comment; otherwise the string template is formatted
            // with the count, so 5 gives the "all comments" text with 5 filled in.
            postCount = jsonObject2.getInt("post_number");
            String commentStr = postCount == 0 ? "暂无评论，欢迎首发" : getString(
                    R.string.template_all_commont_num, postCount);
            commentCountView.setText(commentStr);
            // The click listener is attached only after a parse reaches this point, so the count
            // label does nothing before that.
            commentCountView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two calls sit outside the try, so the loading indicator and the refresh header are
        // closed whether parsing succeeded or failed.
        dismissLoading();
        refreshView.onHeaderRefreshComplete();
        // No LoadState is built here; the base class result is returned for the given body.
        return super.parseResponse(body);
    }

    /**
     * 处理异步请求之后的结果。
     */
    @Override
    public void handleResult(LoadState loadState, int code) {
        super.handleResult(loadState, code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once after login and then clears the flag, so later resumes do not refresh
        // again.
        if(pendingRefresh){
            refreshView.headerRefreshing();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_right:// 分享
                showShareDialog();
                break;
            case R.id.tv_comment_count:// 评论数
                Intent intent = new Intent();
                // Posting the first comment requires login, while viewing existing comments does
                // not; a logged-out user is sent to LoginActivity without setting pendingRefresh.
                if (postCount == 0) {// 首发
                    if (ParamTable.getBoolean(this, ParamKey.islogin, false)) {
                        if (organizerDetail != null) {
                            ActivityNavigator.startCommentStand(this, this.organizerId, 4,
                                    2, organizerDetail.name, organizerDetail.cover);
                        }
                    } else {
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {// 全部评论
                    if (organizerDetail != null) {
                        ActivityNavigator.startComment(this, this.organizerId, 4,
                                organizerDetail.name, organizerDetail.cover, false);
                    }
                }
                break;
            case R.id.tv_to_detail:// 图文详情
                if (organizerDetail != null) {
                    // The stored "information" HTML is passed to the web view as an extra,
                    // together with a fixed title.
                    intent = new Intent(this, WebViewActivity.class);
                    intent.setAction("com.mivara.wanfantian.imagetxtdetail");
                    intent.putExtra("title", "图文详情");
                    intent.putExtra("html", organizerDetail.information);
                    startActivity(intent);
                }
                break;
            case R.id.rl_phone:// 电话
                if (organizerDetail != null) {
                    // The confirm text embeds the stored phone number; what happens on
                    // confirmation is left to OrganizerCallDialogListener.
                    DialogUtils.showConfirm(this, String.format("是否拨打电话%s?", organizerDetail.phone),
                            new OrganizerCallDialogListener(this));
                }
                break;
            case R.id.iv_address:// 去地图页面
                if (organizerDetail != null) {
                    intent = new Intent(this, MapActivity.class);
                    // Copies the name, address, phone and both coordinate strings into a PlaceInfo
                    // that the map screen receives under "bean".
                    PlaceInfo outFrontBean = new PlaceInfo();
                    outFrontBean.setName(organizerDetail.name);
                    outFrontBean.setAddress(organizerDetail.address);
                    outFrontBean.setPhone(organizerDetail.phone);
                    outFrontBean.setAddrX(organizerDetail.addrX);
                    outFrontBean.setAddrY(organizerDetail.addrY);
                    intent.putExtra("bean", outFrontBean);
                    startActivity(intent);
                }
                break;
            case R.id.ibtn_collcet:// 收藏
                toggleCollect();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created on first use and then reused; it shows the share title, text and image
     * from the last parse with a URL built from organizerId, and it does nothing before the first
     * parse.
     */
    public void showShareDialog(){
        if (organizerDetail != null) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this, null);
            }
            if (shareDialog != null) {
                String shareUrl = "http://share.example/web/organizer?id=" + organizerId;
                shareDialog.show(refreshView, organizerDetail.shareTitle, organizerDetail.shareContent,
                        organizerDetail.shareImg, shareUrl,
                        organizerId, "organizer");
            }
        }
    }

    /**
     * 收藏/取消收藏
     */
    public void toggleCollect() {
        // Does nothing before the first parse. A logged-out user is sent to login with
        // pendingRefresh set; otherwise the request is built from the current collectState.
        if (organizerDetail != null) {
            boolean isLogin = ParamTable.getBoolean(this, ParamKey.islogin, false);
            if (!isLogin) {
                pendingRefresh = true;
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                // Returns before showLoading, so a missing id never leaves a loading indicator
                // open.
                if (TextUtils.isEmpty(organizerId)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // A missing stored UID is sent as "0".
                    jsonObject.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
                    if (collectState == 0) {
                        jsonObject.put("act", "add");
                    } else {
                        jsonObject.put("act", "del");
                    }
                    jsonObject.put("type", "organizer");
                    jsonObject.put("link_id", organizerId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showLoading();
                ApiClient.getInstance().postJson(this, "http://api.example/user/collect/update", jsonObject,
                        new FavoriteOrganizerResponseHandler(this));
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Each pull-down on the header sends a fresh detail request, and parseResponse later
        // closes the header.
        requestDetail();
    }

    /**
     * 回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 2 and result code 1 is handled: the page reloads, and if
        // the returned data carries a non-empty "shareId" that item is shared with a circle URL
        // built from it.
        if (requestCode == 2 && resultCode == 1) {
            refreshView.headerRefreshing();
            if (data != null && requestCode == 2) {
                String shareId = data.getStringExtra("shareId");
                String shareTitle = data.getStringExtra("shareTitle");
                String shareContent = data.getStringExtra("shareContent");
                String shareImg = data.getStringExtra("shareImg");
                String shareUrl = "http://share.example/web/circle?id=" + shareId;
                if (!TextUtils.isEmpty(shareId)) {
                    ShareUtils shareUtils = ShareUtils.getInstance(this);
                    shareUtils.share(this, shareId, "word", shareTitle, shareContent, shareUrl, shareImg, null);
                }
            }
        }
    }

    /**
     * 获取商家详情信息
     */
    public void requestDetail() {
        // The body carries the merchant id and the stored UID, which defaults to "0"; the UID lets
        // the server report "is_collect" for this user.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", organizerId);
            jsonObject.put("uid", ParamTable.getString(this, ParamKey.UID, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postJson(this, "http://api.example/place/index/organizer", jsonObject,
                new OrganizerDetailResponseHandler(this));
    }

    /**
     * 更新界面
     */
    public void updateViews() {
        // Besides setting the texts, this attaches the detail and phone click listeners, so those
        // two views do nothing until data has been parsed.
        if (organizerDetail != null) {
            titleView.setText("商家详情");
            countTitleView.setText(organizerDetail.name);
            contentView.setText(organizerDetail.brief);
            detailButton.setOnClickListener(this);
            phoneView.setText(organizerDetail.phone);
            phoneLayout.setOnClickListener(this);
        }
    }
}
