/*
 * Shows a news article in a web view. Opening the screen starts a header refresh, and its callback
 * posts the news id to the server. parseResponse then reads the page url, the share texts and the
 * image list from the reply, loads the url and replaces the stored images. Scripts in the page
 * call back through the bridge registered as "getdata" to open the gallery at a clicked image, a
 * map, the comment list or the comment composer. A composer opened with request code 1 that
 * returns result 1 triggers another refresh.
 */
package com.mivara.wanfantian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.PlaceInfo;
import com.mivara.wanfantian.bean.LoadState;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.WebViewEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsWebActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Taken from the "id" intent extra and sent to the server as "nid".
     */
    String newsId;
    String url;
    /**
     * Filled from the reply in parseResponse; they stay null until a reply has been parsed.
     */
    protected String shareTitle;
    protected String shareContent;
    protected String shareImage;
    PullToRefreshView refreshView;
    ShareDialog shareMenu;
    /**
     * Image urls from the last reply, in server order; showimg searches this list for the clicked
     * image and passes the whole list to the gallery.
     */
    private List imageUrls = new ArrayList();
    private WebViewEx webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        newsId = getIntent().getStringExtra("id");
        initViews();
        // initViews must run first, because it assigns refreshView and registers this activity as
        // its listener; the refresh then reaches onHeaderRefresh and so sends the first request.
        refreshView.startHeaderRefresh();
    }

    protected void initViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setFootEndber(false);
        webView = (WebViewEx) findViewById(R.id.webView1);

        TextView actionTitle = (TextView) findViewById(R.id.action_bar_title);
        actionTitle.setText("详情");

        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(new BackClickListener(this));
        backView.setVisibility(View.VISIBLE);

        shareMenu = new ShareDialog(this, null, false);
        View rightView = findViewById(R.id.ibtn_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new NewsShareClickListener(this));

        final WebSettings webSettings = webView.getSettings();
        // Pages are always fetched fresh, while the app cache is capped at 1024 * 1024 = 1048576
        // bytes.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheMaxSize(1024 * 1024);
        webSettings.setAppCacheEnabled(true);
        // The page's scripts need JavaScript enabled to reach the getdata bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/ wft/android/client");
        webView.setWebViewClient(new NewsWebViewClient(this));
        webView.setWebChromeClient(new NewsWebChromeClient(this));
        // Page scripts see JsBridge's @JavascriptInterface methods as an object named getdata.
        webView.addJavascriptInterface(new JsBridge(this), "getdata");
    }


    protected void requestNews() {
        JSONObject params = new JSONObject();
        try {
            params.put("nid", newsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts {"nid": newsId} through the base class; parseResponse below reads the reply's
        // fields.
        super.postRequest("http://api.example/news/index/getNews", params);
    }

    @Override
    protected LoadState parseResponse(String data) {
        try {
            // Expects a response_params object with url, share_title, share_content, share_img and
            // img_list. A missing key throws JSONException, which is only printed, and the later
            // steps are skipped: without img_list the url and share fields are set, but the page
            // is not loaded and the old images stay.
            JSONObject data_obj = new JSONObject(data);
            JSONObject json = data_obj.getJSONObject("response_params");
            url = json.getString("url");
            shareTitle = json.getString("share_title");
            shareContent = json.getString("share_content");
            shareImage = json.getString("share_img");
            JSONArray img_list = json.getJSONArray("img_list");
            webView.loadUrl(url);
            // a refresh reloads the whole list
            imageUrls.clear();
            int size = img_list.length();
            for (int i = 0; i < size; i++) {
                imageUrls.add(img_list.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Whether or not parsing succeeded, the base class's parse of the raw data decides the
        // returned LoadState.
        return super.parseResponse(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are detached and the view destroyed after the base teardown; webView is then
        // null, so nothing may use it after this point.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one sendcomment uses; a result of 1 from it reloads the news.
        if (requestCode == 1 && resultCode == 1) {
            refreshView.startHeaderRefresh();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestNews();
    }


    // Methods callable from the page's scripts as "getdata"
    class JsBridge {
        /**
         * Context used to start each target screen.
         */
        Activity activity;

        public JsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void showimg(String url) {
            Intent intent = new Intent();
            intent.setClass(activity, PhotoGalleryActivity.class);
            // position of the clicked image in the list, first one if not found
            int index = 0;
            // With the list [a, b, c] and url b, index becomes 1; an unknown url leaves 0, and an
            // empty list also gives 0.
            for (int i = 0; i < imageUrls.size(); i++) {
                String item = (String) imageUrls.get(i);
                if (item.equals(url)) {
                    index = i;
                    break;
                }
            }
            intent.putExtra("index", index);
            // The cast holds because imageUrls is always created as an ArrayList.
            intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void showmap(String latitude, String longitude, String title) {
            // Coordinates and title reach MapActivity as strings inside a PlaceInfo stored under
            // "bean".
            PlaceInfo bean = new PlaceInfo();
            Intent intent = new Intent(activity, MapActivity.class);
            bean.setLatitude(latitude);
            bean.setLongitude(longitude);
            bean.setTitle(title);
            intent.putExtra("bean", bean);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void allcomment(String id) {
            Intent intent = new Intent();
            intent.setClass(activity, CommentActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", "news");
            intent.putExtra("showSubject", false);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void sendcomment(String id) {
            Intent intent = new Intent();
            // Reads the login flag, which defaults to false when unset. Logged-in users go to the
            // composer with request code 1 so onActivityResult can refresh; others go to login
            // with no result expected.
            if (ParamTable.getBoolean(activity, ParamTable.ParamKey.islogin, false)) {
                intent.setClass(activity, CommentSendActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", "news");
                activity.startActivityForResult(intent, 1);
            } else {
                intent.setClass(activity, LoginActivity.class);
                startActivity(intent);
            }
        }
    }
}
