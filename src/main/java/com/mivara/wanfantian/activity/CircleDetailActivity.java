/*
 * Shows one circle's detail page: a header with the circle's image, name, member and topic counts
 * and join state, above a paged list of its topics. onCreate registers with EventBus and calls
 * onPreLoad, which reads the "cid" extra, binds the views and starts a refresh. A header pull
 * clears the adapter and reloads; a footer pull loads the next page, using the last loaded topic's
 * mid as the cursor. parseResponse fills the shared circleInfo, updates the header and appends
 * parsed topics to messageAdapter, then returns a LoadState that handleResult turns into the end
 * of refresh and toasts. circleInfo is also read by the join, exit and create-topic actions, and a
 * delete event removes a topic from the adapter.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CircleMessageAdapter;
import com.mivara.wanfantian.bean.CircleInfo;
import com.mivara.wanfantian.bean.CircleMessage;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.MessageObject;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.event.DelCircleMsgSuccessEvent;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ScreenUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.CustomScrollView;
import com.mivara.wanfantian.widget.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        CircleMessageAdapter.OnMessageClickListener, CustomEventCalback, CustomScrollView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Used as a case label in onActivityResult, so it must stay final with a literal initializer
     * to remain a compile-time constant.
     */
    public final int sendRequestCode = 1;
    TextView titleText;
    TextView memberCountText;
    TextView messageCountText;
    TextView statusText;
    ImageView backButton;
    TextView addMemberText;
    TextView allMemberText;
    TextView exitCircleText;
    DisplayImageOptions imageOptions;
    PullToRefreshView refreshView = null;
    View noDataView = null;
    View noNetworkView = null;
    private CustomScrollView scrollView = null;
    View middleLayout = null;
    Button createTopicButton = null;
    private View bottomLine = null;
    private RelativeLayout headLayout = null;
    /**
     * headTop and headHeight are measured from middleLayout in onWindowFocusChanged; both stay 0
     * until the window first gains focus.
     */
    private int headTop = 0;
    private int headHeight = 0;
    /**
     * Holds the last offset passed to onScroll, and stays -1 until the first scroll.
     */
    private int lastScrollY = -1;
    private int scrollViewTop;
    ListView messageList = null;
    ImageView headImage = null;
    CircleMessageAdapter messageAdapter = null;
    /**
     * Comes from the "cid" intent extra and stays null if the intent or the extra is absent; it is
     * sent to the server unchanged.
     */
    String circleId = null;
    /**
     * Stays null until the first response is parsed, then is reused and overwritten on every later
     * page, so callers check it for null first.
     */
    CircleInfo circleInfo = null;// 圈子信息
    private ShareDialog shareDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);
        // Paired with the unregister in onDestroy; while registered, delete events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        onPreLoad();
    }

    @Override
    protected void onPreLoad() {
        Intent _rIntent = getIntent();
        if (_rIntent != null) {
            this.circleId = _rIntent.getStringExtra("cid");
        }
        // 头图的显示选项，各状态都用默认图
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ico_default_w720)
                .showImageOnLoading(R.drawable.ico_default_w720)
                .showImageOnFail(R.drawable.ico_default_w720)
                .build();

        noDataView = this.findViewById(R.id.container_no_data);
        noDataView.setOnClickListener(this);
        noNetworkView = this.findViewById(R.id.container_no_network);
        noNetworkView.setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);

        scrollView = (CustomScrollView) findViewById(R.id.scrollView1);
        scrollView.setOnScrollListener(this);// 监听滚动话题
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);

        headImage = (ImageView) findViewById(R.id.iv_img);
        // The header image takes the full screen width and half of it as height, e.g. 1080 px wide
        // gives 540 px tall; this is skipped when the view has no layout params yet.
        ViewGroup.LayoutParams layoutParams = headImage.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ScreenUtils.getScreenWidth(this);
            layoutParams.height = ScreenUtils.getScreenWidth(this) / 2;
            headImage.setLayoutParams(layoutParams);
        }
        messageList = (ListView) findViewById(R.id.lv_circle_message);
        messageList.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.search_list_divider));
        addMemberText = (TextView) findViewById(R.id.tv_add_member);
        allMemberText = (TextView) findViewById(R.id.tv_all_member);
        exitCircleText = (TextView) findViewById(R.id.tv_exit_circle);

        backButton = (ImageView) findViewById(R.id.btn_back);
        memberCountText = (TextView) findViewById(R.id.tv_circle_member);
        messageCountText = (TextView) findViewById(R.id.tv_circle_message);
        statusText = (TextView) findViewById(R.id.tv_circle_status);
        titleText = (TextView) findViewById(R.id.tv_circle_title);
        createTopicButton = (Button) findViewById(R.id.btn_creat_topic);
        bottomLine = findViewById(R.id.bottom_line);

        backButton.setOnClickListener(this);
        createTopicButton.setOnClickListener(this);
        addMemberText.setOnClickListener(this);
        allMemberText.setOnClickListener(this);
        exitCircleText.setOnClickListener(this);

        middleLayout = findViewById(R.id.ll_middle);
        messageAdapter = new CircleMessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setItemListener(this);
        messageList.setFocusable(false);
        messageList.setOnItemClickListener(this);

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        // Starts the first load, the same call the empty-state views and a successful topic post
        // use.
        refreshView.refresh();
    }

    /**
     * 加载话题
     */
    private void loadMessages(boolean isFromFreshBtn) {
        // The adapter doubles as the paging cursor: with items loaded, the last topic's mid is
        // sent as last_mid; after onHeaderRefresh clears the adapter, no cursor is sent. The uid
        // falls back to "0" when none is stored.
        try {

            JSONObject _object = new JSONObject();
            _object.put("cid", circleId);
            if (messageAdapter.getCount() > 0) {
                CircleMessage _d = (CircleMessage) messageAdapter.getItem(messageAdapter.getCount() - 1);
                if (_d != null) {
                    _object.put("last_mid", _d.mid);
                }
            }
            _object.put("pagenum ", 10);
            _object.put("uid",
                    ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));

            ApiClient.getInstance().postJson(this,
                    "http://server.example/social/circle/detail", _object,
                    new CircleDetailResponseListener(this));
        } catch (JSONException e) {
            // A failure while building the request body is reported like a failed load, as ERROR
            // with code 400.
            handleResult(LoadState.ERROR, 400);
        }
    }

    /**
     * 解析服务端响应的数据
     */
    @Override
    protected LoadState parseResponse(String response) {
        LoadState state = LoadState.ERROR;

        try {
            JSONObject _root = new JSONObject(response);
            // getJSONObject throws when response_params is missing, so a malformed body lands in
            // the catch below and yields NO_DATA or NO_MORE_DATA rather than ERROR.
            JSONObject _dataObject = _root.getJSONObject("response_params");
            JSONObject _circleObject = JsonUtils.optJSONObject(_dataObject, "circle", null);

            // The same CircleInfo is reused, so every page load, including footer loads, rewrites
            // the header from the latest response.
            if (this.circleInfo == null) {
                this.circleInfo = new CircleInfo();
            }
            circleInfo.cid = JsonUtils.optString(_circleObject, "cid", "");
            circleInfo.img = JsonUtils.optString(_circleObject, "img", "");
            circleInfo.name = JsonUtils.optString(_circleObject, "c_name", "");
            circleInfo.memberCount = JsonUtils.optInt(_circleObject, "c_member", 0);
            circleInfo.messageCount = JsonUtils.optInt(_circleObject, "message_num", 0);
            circleInfo.isJoin = JsonUtils.optInt(_circleObject, "is_join", 0);

            ImageLoader.getInstance().displayImage(circleInfo.img, headImage, imageOptions);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setText(circleInfo.name);
            memberCountText.setText(String.format("%d", circleInfo.memberCount));
            // The topic count is formatted with a leading space, unlike the member count.
            messageCountText.setText(String.format(" %d", circleInfo.messageCount));
            // is_join 0 means not joined: the member action strip and bottom line are hidden and
            // the button becomes a join button. Any other value shows them and turns it into a
            // post-topic button; onClick makes the same 0 test to decide the action.
            if (circleInfo.isJoin == 0) {
                middleLayout.setVisibility(View.GONE);
                statusText.setText("未加入");
                bottomLine.setVisibility(View.GONE);
                createTopicButton.setVisibility(View.VISIBLE);
                createTopicButton.setText("加入圈子");
            } else {
                statusText.setText("已加入");
                middleLayout.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                createTopicButton.setVisibility(View.VISIBLE);
                createTopicButton.setText("发布话题");
            }
            List<CircleMessage> _listMessages = new ArrayList<CircleMessage>();
            JSONArray _listArray = JsonUtils.optJSONArray(_dataObject, "message", null);
            if (_listArray != null && _listArray.length() > 0) {
                for (int i = 0; i < _listArray.length(); i++) {
                    JSONObject _object = _listArray.getJSONObject(i);
                    CircleMessage _d = new CircleMessage();
                    _d.mid = JsonUtils.optString(_object, "mid", "");
                    _d.uid = JsonUtils.optString(_object, "uid", "");
                    _d.img = JsonUtils.optString(_object, "img", "");
                    // The server time is multiplied by 1000 to give milliseconds, e.g. 1500000000
                    // becomes 1500000000000; the comment dateline below is converted the same way.
                    _d.time = JsonUtils.optLong(_object, "time", 0) * 1000;
                    _d.username = JsonUtils.optString(_object, "username", "");
                    _d.userDetail = JsonUtils.optString(_object, "user_detail", "");
                    _d.circleName = JsonUtils.optString(_object, "c_name", "");
                    _d.title = JsonUtils.optString(_object, "title", "");
                    _d.content = JsonUtils.optString(_object, "content", "");
                    _d.answerNum = JsonUtils.optInt(_object, "answer_num", 0);
                    _d.likeNum = JsonUtils.optInt(_object, "like_num", 0);
                    _d.msgType = JsonUtils.optInt(_object, "msg_type", 0);
                    _d.liked = JsonUtils.optInt(_object, "is_like", 0);

                    JSONObject _objObject = JsonUtils.optJSONObject(_object, "object_data", null);
                    if (_objObject != null) {
                        _d.objectData = new MessageObject();
                        _d.objectData.objectId = JsonUtils.optString(_objObject, "object_id", "");
                        _d.objectData.objectTitle = JsonUtils.optString(_objObject, "object_title", "");
                        _d.objectData.objectTicket = JsonUtils.optInt(_objObject, "object_ticket", 0);
                        _d.objectData.objectImg = JsonUtils.optString(_objObject, "object_img", "");
                    }
                    JSONArray _commentsArray = JsonUtils.optJSONArray(_object, "answer", null);
                    // answers is always a non-null list, and stays empty when the "answer" array
                    // is missing or empty.
                    _d.answers = new ArrayList<CommentItem2>();
                    if (_commentsArray != null && _commentsArray.length() > 0) {
                        for (int j = 0; j < _commentsArray.length(); j++) {
                            JSONObject _comObj = _commentsArray.getJSONObject(j);
                            CommentItem2 _c = new CommentItem2();
                            _c.uid = JsonUtils.optString(_comObj, "uid", "");
                            _c.username = JsonUtils.optString(_comObj, "username", "");
                            _c.message = JsonUtils.optString(_comObj, "message", "");
                            _c.time = (JsonUtils.optLong(_comObj, "dateline", 0)) * 1000;

                            _d.answers.add(_c);
                        }
                    }
                    _listMessages.add(_d);
                }
                if (_listMessages.size() > 0) {
                    // Topics are appended, not replaced. A fresh list after a header pull comes
                    // from the clear in onHeaderRefresh.
                    this.messageAdapter.addAll(_listMessages);
                    state = LoadState.OK;

                } else {
                    if (this.messageAdapter.getCount() > 0) {
                        state = LoadState.NO_MORE_DATA;
                    } else {
                        state = LoadState.NO_DATA;
                    }
                }
            } else {
                // An empty or missing message array means the end of the list when topics are
                // already loaded, and an empty circle otherwise.
                if (this.messageAdapter.getCount() > 0) {
                    state = LoadState.NO_MORE_DATA;
                } else {
                    state = LoadState.NO_DATA;
                }
            }

        } catch (JSONException e) {
            // A parse failure follows the same rule as an empty array: NO_MORE_DATA if topics are
            // already shown, otherwise NO_DATA.
            if (this.messageAdapter.getCount() > 0) {
                state = LoadState.NO_MORE_DATA;
            } else {
                state = LoadState.NO_DATA;
            }
        }
        return state;

    }

    @Override
    public void handleResult(LoadState state, int error_code) {
        // The base class handles the state first. Every state except LOADING then closes both the
        // header and footer indicators, so a pull in either direction is always finished.
        super.handleResult(state, error_code);

        if (LoadState.ERROR == state) {
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.NO_DATA == state) {
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.NO_MORE_DATA == state) {
            // Only the end-of-list case shows a toast; an empty circle finishes silently.
            ToastUtil.showToast(this, R.string.arrive_end_text);
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.OK == state) {
            // The scroll view is made visible only when a page of topics actually loaded.
            this.scrollView.setVisibility(View.VISIBLE);
            refreshView.finishHeaderRefresh();
            refreshView.finishFooterRefresh();
        } else if (LoadState.LOADING == state) {

        }
    }

    @Override
    public void onScroll(int t) {
        // At or below headTop the head bar turns white; any smaller offset falls to the second
        // branch while headHeight is not negative. For example, with headTop 300 and headHeight
        // 120, t = 350 gives white and t = 100 gives the topic_head drawable. Before focus is
        // gained headTop is 0, so every offset of 0 or more gives white.
        if (t >= this.headTop) {
            headLayout.setBackgroundColor(Color.WHITE);
        } else if (t <= this.headTop + this.headHeight) {
            headLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.topic_head));
        }
        this.lastScrollY = t;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measured when the window gains focus because the layout has real positions by then.
            // The values are refreshed on every later focus gain.
            headTop = middleLayout.getTop();
            headHeight = middleLayout.getHeight();
            scrollViewTop = scrollView.getTop();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Clearing first means loadMessages sends no last_mid, and the returned page replaces the
        // old list.
        messageAdapter.clear();
        loadMessages(true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Keeps the loaded topics so their last mid becomes the cursor for the next page.
        loadMessages(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_add_member:// 添加成员
                // Both member entries open the same screen for this circle and differ only in the
                // "action" extra, 1 here and 2 below.
                Intent _i = new Intent(this, CicleMembersActivity.class);
                _i.putExtra("cid", this.circleId);
                _i.putExtra("action", 1);
                startActivity(_i);
                break;
            case R.id.tv_all_member:// 全部成员
                _i = new Intent(this, CicleMembersActivity.class);
                _i.putExtra("cid", this.circleId);
                _i.putExtra("action", 2);
                startActivity(_i);
                break;
            case R.id.tv_exit_circle:// 退出圈子
                confirmExitCircle();
                break;
            case R.id.btn_creat_topic:
                // While circleInfo is still null, before the first response, this falls to the
                // else branch and opens the topic composer.
                if (this.circleInfo != null && this.circleInfo.isJoin == 0) {// 加入圈子
                    joinCircle();
                } else { // 跳转到发布话题的页面
                    Intent _i2 = new Intent(this, CommentSendActivity.class);
                    _i2.putExtra("cid", this.circleId);
                    startActivityForResult(_i2, sendRequestCode);
                }
                break;
            case R.id.container_no_data:
            case R.id.container_no_network:
                // Both empty-state views retry with the same refresh the page starts with.
                refreshView.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * 加入圈子
     */
    public void joinCircle() {
        try {
            JSONObject _params = new JSONObject();
            JSONArray _ids = new JSONArray();
            // The stored uid is parsed to an int and wrapped in a one-element array, which is sent
            // as its JSON text, e.g. uid "42" becomes "[42]".
            _ids.put(Integer.parseInt(ParamTable.getString(this, ParamTable.ParamKey.UID,
                    "0")));
            _params.put("uids", _ids.toString());
            // Uses the cid from the server response rather than circleId. The only call in this
            // activity happens after circleInfo is checked to be non-null.
            _params.put("cid", this.circleInfo.cid);
            // The sending message is shown before the request is posted; the response is handed to
            // SaveMemberListener.
            showLoadingMessage(R.string.sending_msg_text);

            ApiClient.getInstance().postJson(this,
                    "http://server.example/social/circle/saveMember", _params,
                    new SaveMemberListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void confirmExitCircle() {
        // The confirm dialog shows only after the circle has loaded, because its text uses the
        // circle name.
        if (this.circleInfo != null) {
            DialogUtils.showConfirmDialog(this, "退出圈子",
                    String.format("是否退出圈子%s?", this.circleInfo.name),
                    new ExitCircleListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case sendRequestCode:
                // Reloads only when the composer reports RESULT_OK, so a cancelled post leaves the
                // list as it was.
                if (resultCode == RESULT_OK) {
                    refreshView.refresh();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position is used directly as the adapter index, and the topic's mid is passed on to
        // the detail screen.
        CircleMessage _messageItem = (CircleMessage) messageAdapter.getItem(position);
        if (_messageItem != null) {
            Intent _mIntent = new Intent(this, CircleMessageDetailActivity.class);
            _mIntent.putExtra("mid", _messageItem.mid);
            startActivity(_mIntent);
        }
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        switch (event.getEventType()) {
            // Event type 7 is cast to DelCircleMsgSuccessEvent, and the topic with that mid is
            // removed from the adapter.
            case 7:// 删除帖子成功哦
                DelCircleMsgSuccessEvent success = (DelCircleMsgSuccessEvent) event;
                this.messageAdapter.removeMessage(success.mid);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageClick(CircleMessage message) {
        if (message != null) {
            // Users who are not logged in are sent to the login screen and nothing is shared.
            if (!ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
                Intent _LoginIntent = new Intent();
                _LoginIntent.setClass(this, LoginActivity.class);
                startActivity(_LoginIntent);
            } else {
                // The share dialog is created once and reused for later topics.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this, null);
                }

                if (shareDialog != null) {

                    String shareUrl = "http://share.example/web/circle?id=" + message.mid;
                    String title = message.title;
                    StringBuilder stringBuilder = new StringBuilder();
                    // An empty topic title falls back to the app name.
                    if (TextUtils.isEmpty(message.title)) {
                        title = getString(R.string.app_name);
                    }
                    String coverUrl = null;
                    try {
                        // Content is a JSON array of items keyed by "t" and "val": t 1 appends
                        // text to the share description, t 2 adds an image path prefixed with the
                        // server base, and items of any other type are ignored. For example,
                        // [{"t":1,"val":"Hi"},{"t":2,"val":"a.jpg"}] gives the description "Hi"
                        // and the cover a.jpg on that server.
                        JSONArray _items = new JSONArray(message.content);
                        List<String> _imgArrays = new ArrayList<String>();
                        if (_items != null && _items.length() > 0) {
                            for (int i = 0; i < _items.length(); i++) {
                                JSONObject _item = _items.getJSONObject(i);
                                switch (JsonUtils.optInt(_item, "t", 0)) {
                                    case 1:// 文字
                                        String text = JsonUtils.optString(_item, "val", "");
                                        if (!TextUtils.isEmpty(text)) {
                                            stringBuilder.append(text);
                                        }
                                        break;
                                    case 2:// 图片
                                        String imgPath = JsonUtils.optString(_item, "val", "");
                                        if (!TextUtils.isEmpty(imgPath)) {
                                            _imgArrays.add("http://server.example/" + imgPath);
                                        }

                                        break;
                                }
                            }
                        }

                        if (_imgArrays.size() > 0) {
                            // Only the first image found is used as the cover.
                            coverUrl = _imgArrays.get(0);
                        }
                    } catch (Exception e) {
                        // 内容解析失败时使用下面的默认封面
                    }

                    // The cover falls back in order to the first content image, then the topic's
                    // img, then a built-in drawable URI.
                    if (TextUtils.isEmpty(coverUrl)) {
                        if (!TextUtils.isEmpty(message.img)) {
                            coverUrl = message.img;
                        } else {
                            coverUrl = "drawable://2130837587";
                        }
                    }
                    // The dialog is anchored to the scroll view and gets the topic's mid and the
                    // "word" type along with the text fields.
                    shareDialog.show(scrollView, title, stringBuilder.toString(),
                            coverUrl, shareUrl, message.mid, "word");

                }
            }
        }
    }
}
