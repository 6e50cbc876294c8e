/*
 * Lists posts for one object, identified by the id and type passed in the launching intent, with
 * pull-to-refresh paging. A header refresh clears the adapter and requests the first batch; a
 * footer refresh asks for posts after the id of the last item shown. parseResponse turns each
 * post's message segments into text and image URLs, gathers its replies, appends the posts to the
 * adapter and returns a LoadState that handleResult maps to view visibility. The send button opens
 * the comment editor for a logged-in user, and onActivityResult reloads and may open a share when
 * request code 0 comes back with result code 1.
 */
package com.mivara.wanfantian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.adapter.CommentListAdapter;
import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.CommonUtils;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private ListView listView;

    private PullToRefreshView refreshView;

    private View noDataView;

    private View noNetworkView;

    private CommentListAdapter adapter;

    private String postId;

    /**
     * Defaults to 2, which is also the fallback when the intent carries no type extra.
     */
    int type = 2;

    String title;

    String imageUrl;

    /**
     * Passed to the adapter at construction; the intent fallback is true, but without an intent it
     * keeps the field default of false.
     */
    private boolean showSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list);
        // Extras must be read before onPreLoad, because the adapter there is built with
        // showSubject.
        readIntentExtras();
        onPreLoad();
        // The initial load starts only after onPreLoad has wired the refresh listeners and
        // adapter.
        refreshView.startHeaderRefresh();
    }

    /**
     * When getIntent returns null, every field keeps its declared default: type 2, showSubject
     * false, and postId, title and imageUrl null.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            postId = intent.getStringExtra("id");
            type = intent.getIntExtra("type", 2);
            title = intent.getStringExtra("title");
            imageUrl = intent.getStringExtra("img");
            showSubject = intent.getBooleanExtra("showSubject", true);
        }
    }

    @Override
    protected void onPreLoad() {
        listView = (ListView) findViewById(R.id.listView1);
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("评价");
        final View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_send_comment).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        noDataView = findViewById(R.id.container_no_data);
        noNetworkView = findViewById(R.id.container_no_network);
        noDataView.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        adapter = new CommentListAdapter(this, showSubject);
        listView.setAdapter(adapter);
    }


    /**
     * Paging is cursor based: a non-refresh load sends the id of the adapter's last post as
     * last_id so the server returns posts after it, while a refresh omits it and starts from the
     * top. The batch size sent is 10.
     */
    protected void loadPosts(final boolean refresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("object_id", postId);
            params.put("type", type);
            if (!refresh) {
                PostItem item = (PostItem) adapter.getItem(adapter.getCount() - 1);
                // A null last item means no last_id is sent, so the request matches a refresh.
                if (item != null) {
                    params.put("last_id", item.id);
                }
            }
            params.put("pagenum ", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.postRequest("http://service.example/post/index/postlist", params);
    }


    @Override
    protected LoadState parseResponse(String response) {
        List<PostItem> list = new ArrayList<PostItem>();
        LoadState state = null;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject obj2 = object.getJSONObject("response_params");
            JSONArray array = obj2.getJSONArray("post");
            final int count = array.length();
            for (int i = 0; i < count; i++) {
                PostItem item = new PostItem();
                JSONObject innerObj = array.getJSONObject(i);
                item.author = JsonUtils.optString(innerObj, "author", "");
                item.authorImg = JsonUtils.optString(innerObj, "author_img", "");
                // dateline is in seconds and is multiplied by 1000 to get milliseconds before
                // being formatted as a relative time, so 60 becomes 60000.
                item.time = CommonUtils.formatTimeAgo(JsonUtils.optLong(innerObj, "dateline", 0L) * 1000L);
                item.uid = JsonUtils.optString(innerObj, "uid", "");
                item.subject = JsonUtils.optString(innerObj, "subject", "");
                item.id = JsonUtils.optString(innerObj, "id", "");
                item.type = JsonUtils.optInt(innerObj, "type", 0);
                item.likeNumber = JsonUtils.optInt(innerObj, "like_number", 0);
                item.replyNumber = JsonUtils.optInt(innerObj, "reply_number", 0);
                item.objectId = JsonUtils.optString(innerObj, "object_id", "");
                item.isLike = JsonUtils.optInt(innerObj, "is_like", 0);
                item.mid = JsonUtils.optString(innerObj, "mid", "");
                item.userDetail = JsonUtils.optString(innerObj, "user_detail", "");

                // 解析图片和内容
                List<String> imageUrls = new ArrayList<String>();
                // message is itself a JSON array string of segments: t=1 segments are joined in
                // order as the text and t=2 values become image URLs under the service host, while
                // any other t is ignored. Example: segments (1, "Hi "), (2, "a.jpg"), (1, "all")
                // give content "Hi all" and one image URL ending in a.jpg.
                String messageList = JsonUtils.optString(innerObj, "message", "");
                try {
                    JSONArray array1 = new JSONArray(messageList);
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject jsonObj = array1.getJSONObject(j);
                        int t = JsonUtils.optInt(jsonObj, "t", 0);
                        if (t == 1) {
                            // 正文内容
                            sb.append(JsonUtils.optString(jsonObj, "val", ""));
                        }

                        if (t == 2) {
                            //图片内容
                            imageUrls.add("http://service.example/" + JsonUtils.optString(jsonObj, "val", ""));
                        }

                    }
                    item.content = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 处理回复
                final JSONArray reArray = JsonUtils.optJSONArray(innerObj,
                        "reply_list", (JSONArray) null);
                item.replies = new ArrayList<CommentItem2>();
                if (reArray != null && reArray.length() > 0) {
                    for (int j = 0; j < reArray.length(); j++) {
                        JSONObject repObj = reArray.getJSONObject(j);
                        CommentItem2 item2 = new CommentItem2();
                        item2.uid = JsonUtils.optString(repObj, "uid", "");
                        item2.username = JsonUtils.optString(repObj, "username", "");
                        item2.message = JsonUtils.optString(repObj, "message", "");
                        item2.time = JsonUtils.optLong(repObj, "dateline", 0L) * 1000L;
                        item.replies.add(item2);
                    }
                }
                item.images = imageUrls;
                list.add(item);
            }

            // Posts are appended after any already shown. An empty batch means the end was reached
            // when the adapter already has posts, and means there is no data when it is empty.
            if (list.size() > 0) {
                adapter.addAll(list);
                state = LoadState.OK;
            } else {
                if (adapter.getCount() > 0) {
                    state = LoadState.NO_MORE_DATA;
                } else {
                    state = LoadState.NO_DATA;
                }
            }

        } catch (JSONException e) {
            if (adapter.getCount() > 0) {
                state = LoadState.NO_MORE_DATA;
            } else {
                state = LoadState.NO_DATA;
            }
        }
        return state;
    }


    @Override
    public void handleResult(LoadState state, int statusCode) {
        // Every terminal state ends both refresh animations, and NO_MORE_DATA just keeps the list
        // visible without a message; LOADING only switches the list on.
        super.handleResult(state, statusCode);
        if (LoadState.ERROR == state) {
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
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send_comment:
                Intent intent = new Intent();
                // Login is judged by the stored islogin flag; a logged-out user is sent to
                // LoginActivity instead of the comment editor.
                if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
                    ActivityNavigator.startCommentStand(this, postId, type, 0, title, imageUrl);
                } else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.container_no_data:
            case R.id.container_no_network:
                refreshView.startHeaderRefresh();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            refreshView.startHeaderRefresh();
            if (data != null) {
                String shareId = data.getStringExtra("shareId");
                String shareTitle = data.getStringExtra("shareTitle");
                String shareContetn = data.getStringExtra("shareContent");
                String shareImg = data.getStringExtra("shareImg");
                String shareUrl = "http://portal.example/web/circle?id=" + shareId;
                if (!TextUtils.isEmpty(shareId)) {
                    ShareUtils.getInstance(this).share(
                            this, shareId, "word",
                            shareTitle, shareContetn, shareUrl,
                            shareImg, null);
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadPosts(false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Clearing first makes an empty first batch count as NO_DATA, and refresh=true omits
        // last_id so the server starts from the newest posts.
        adapter.clear();
        loadPosts(true);
    }


}
