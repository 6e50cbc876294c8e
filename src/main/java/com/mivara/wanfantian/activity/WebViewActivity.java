/*
 * Shows a web page or an HTML extra in a WebView and links it to native features: sharing, file
 * downloads, photo picking and file choosing. onCreate reads the launch intent through initData,
 * builds the views, configures the WebView and then loads the content, so the intent fields must
 * be set before the views and the JS bridge use them. Downloads go through a confirm dialog and
 * then startDownload, which keeps the notification in static fields that openDownloadedFile later
 * reuses. Picked images come back through onActivityResult and are passed to the page as Base64.
 * Encrypted-parameter reloads and plain reloads arrive as EventBus events.
 */
package com.mivara.wanfantian.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.untils.AESCrypt;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.BitmapCompressor;
import com.mivara.wanfantian.untils.DialogUtils;
import com.mivara.wanfantian.untils.ImagePicker;
import com.mivara.wanfantian.untils.WebJsInterface;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.PullToRefreshView;
import com.mivara.wanfantian.widget.WebViewEx;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview显示网页
 *
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, CustomEventCalback {

    /**
     * Registered at most once per process, on the application context, so it outlives any single
     * activity.
     */
    static BroadcastReceiver placeholderReceiver;
    static NotificationManager notificationManager;
    /**
     * Shared by all instances and replaced by each startDownload; openDownloadedFile reads this
     * same object, so startDownload must run first.
     */
    static Notification downloadNotification;
    /**
     * Sent as the share "type" field by sendShareRequest.
     */
    private final String type = "webview";
    WebViewEx webView;
    String action;
    String url;
    String title;
    private String html;
    TextView titleView;
    ShareDialog loadingView;
    /**
     * 分享的内容id
     */
    String shareId;
    /**
     * 接收分享成功的消息
     */
    private ShareSuccessReceiver shareReceiver = null;
    /**
     * 下拉刷新
     */
    private PullToRefreshView pullToRefreshView;
    /**
     * 高于android5的上传文件回调
     */
    ValueCallback filePathCallbackLollipop;
    /**
     * 低于android5的上传文件回调
     */
    private ValueCallback filePathCallback;
    /**
     * 待参数
     */
    String pendingValue = "";

    boolean pending = false;

    private LayoutInflater inflater = null;
    Dialog photoDialog = null;

    ImagePicker activityHelper;

    /**
     * File path read when request code 0 (camera) returns RESULT_OK.
     */
    String photoPath;

    /**
     * The order matters: initData must set action, url and shareId before the action check, the JS
     * bridge and loadContent use them, and titleView must be found before loadContent sets the
     * title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        inflater = getLayoutInflater();
        activityHelper = new ImagePicker(this);
        initData();
        // Activity-detail pages get a share button and a browser-style bar; any other action gets
        // only a back button, with the bar hidden.
        if (action.equals("com.mivara.wanfantian.activitydetail")) {
            loadingView = new ShareDialog(this, null, true);
            View ibtn_right = (View) findViewById(R.id.ibtn_right);
            ibtn_right.setVisibility(View.VISIBLE);
            ibtn_right.setOnClickListener(new ShareClickListener(this));
            View webrefresh =
                    (View) findViewById(R.id.btn_webrefresh);
            webrefresh.setOnClickListener(this);
            View webright = (View) findViewById(R.id.btn_webright);
            webright.setOnClickListener(this);
            View webback = (View) findViewById(R.id.btn_webback);
            webback.setOnClickListener(this);
            View webquit = (View) findViewById(R.id.btn_webquit);
            webquit.setOnClickListener(this);
            View rlBar = findViewById(R.id.rl_bar);
            rlBar.setVisibility(View.VISIBLE);
        } else {
            View btnBack = findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new BackClickListener(this));
            btnBack.setVisibility(View.VISIBLE);
            View rlBar = findViewById(R.id.rl_bar);
            rlBar.setVisibility(View.GONE);
        }
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        pullToRefreshView.setHeadEndber(false);
        pullToRefreshView.setFootEndber(false);
        webView = (WebViewEx) findViewById(R.id.webView1);
        webView.setOnLongClickListener(new RefreshLongClickListener(this));
        titleView = (TextView) findViewById(R.id.action_bar_title);

        // No-cache mode means pages are fetched again on each load.
        WebSettings websettings = webView.getSettings();
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置最大缓存1M
        websettings.setAppCacheMaxSize(1024 * 1024);
        // 允许应用缓存
        websettings.setAppCacheEnabled(true);
        websettings.setJavaScriptEnabled(true);
        // 提高渲染优先级
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 在UA后追加客户端标识
        String ua = websettings.getUserAgentString();
        // The page can detect the app from this suffix, for example "<default
        // UA>/wft/android/client/2.1" when versionName is "2.1".
        websettings.setUserAgentString(ua + "/wft/android/client/" + MyApplication.versionName);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setLongClickable(false);

        webView.setWebChromeClient(new WebChromeClientImpl(this));
        // Page scripts reach the bridge as the global "getdata"; sendImageToWeb calls back into
        // the page through the same name.
        webView.addJavascriptInterface(new WebJsInterface(this, webView, shareId), "getdata");
        webView.setDownloadListener(new DownloadStartListener());

        loadContent();

        // Registered after loading; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Has an empty onReceive, so the broadcast sent when the progress notification is tapped has
     * no effect.
     */
    static class PlaceholderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Offers a download only when the URL yields a file name that contains a dot; otherwise the
     * request is dropped with no prompt.
     */
    class DownloadStartListener implements DownloadListener {
        final Context activity = WebViewActivity.this;

        private DownloadStartListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            String fileName = getFileNameFromUrl(url);
            if (fileName != null && fileName.contains(".")) {
                // The target is a "download" folder beside the app's external cache folder, inside
                // the same parent directory.
                String filePath = getExternalCacheDir().getParentFile().getAbsolutePath()
                        + File.separator + "download";
                String msg = "是否下载文件" + filePath + File.separator + fileName + "?";
                DialogUtils.showConfirmDialog(WebViewActivity.this, "下载提示", msg, new DownloadConfirmListener(
                        this, url, filePath, fileName, mimetype));
            }
        }
    }

    public String getFileNameFromUrl(String url) {
        String fileName = null;
        if (url != null) {
            int beforeLastIndex = url.lastIndexOf("/");
            int nextIndex = url.lastIndexOf("?");
            if (nextIndex != -1 && beforeLastIndex != -1 && nextIndex > beforeLastIndex) {
                fileName = URLDecoder.decode(url.substring(beforeLastIndex + 1, nextIndex));
            } else {
                if (beforeLastIndex != -1 && (beforeLastIndex + 1) < url.length()) {
                    fileName = URLDecoder.decode(url.substring(beforeLastIndex + 1));
                }
            }
        }
        return fileName;
    }

    /**
     * 打开下载完成的文件并更新通知栏
     */
    static void openDownloadedFile(Context context, File file, String mimetype) {
        // The Uri and intent built here both open the file now and become the tap action of the
        // finished notification.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimetype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same object and id 10001 used by startDownload are reused, so the progress
        // notification becomes a "done" notification in place rather than a second entry.
        downloadNotification.vibrate = new long[]{80L, 80L};
        downloadNotification.icon = android.R.drawable.stat_sys_download_done;
        downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
        downloadNotification.defaults = Notification.DEFAULT_SOUND;
        // With FLAG_AUTO_CANCEL, tapping opens the file and then removes the notification. The
        // notification is updated even when no app could open the file and startActivity threw.
        downloadNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        downloadNotification.contentView.setViewVisibility(R.id.l_prgoess, View.GONE);
        downloadNotification.contentView.setViewVisibility(R.id.notify_download_done, View.VISIBLE);
        notificationManager.notify(10001, downloadNotification);
    }

    /**
     * 在通知栏显示下载通知并开始下载文件
     */
    static void startDownload(Context context, String url, String filePath, String fileName,
                              final String mimetype) {
        // Rejects file names that would leave the download folder before anything is shown or
        // written.
        File dir = new File(filePath);
        final File filedown = new File(dir + File.separator + fileName);
        if (!isInsideDir(dir, filedown)) {
            return;
        }
        // A fresh notification is built for each download, replacing the static one.
        downloadNotification = new Notification();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        downloadNotification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_appdowload);
        downloadNotification.contentView.setViewVisibility(R.id.notify_download_done, View.GONE);
        downloadNotification.icon = android.R.drawable.stat_sys_download;
        if (placeholderReceiver == null) {
            placeholderReceiver = new PlaceholderReceiver();
            IntentFilter iF = new IntentFilter("com.mivara.beginclass.updata");
            context.getApplicationContext().registerReceiver(placeholderReceiver, iF);
        }
        // The PendingIntent targets PlaceholderReceiver by class, not by the filter's action.
        Intent intent = new Intent(context, PlaceholderReceiver.class);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        downloadNotification.contentIntent = contentIntent;
        notificationManager.notify(10001, downloadNotification);
        // mkdir creates only the last folder level; the parent must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // An earlier file with the same name is removed before the new download starts.
        if (filedown.exists()) {
            filedown.delete();
        }
        ApiClient.getInstance().downloadFile(url, new DownloadCallback(filedown, context, mimetype));
    }

    /**
     * Compares canonical paths, so "../x" under /a/download resolves to /a/x and fails. The
     * trailing separator stops a sibling such as /a/download2 from matching /a/download. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The image-text action carries raw HTML and a title; every other action carries a URL and the
     * share id. The receiver is registered here and unregistered in onDestroy.
     */
    private void initData() {
        Intent intent = getIntent();
        action = intent.getAction();
        if (action.equals("com.mivara.wanfantian.imagetxtdetail")) {
            html = intent.getStringExtra("html");
            title = intent.getStringExtra("title");
        } else {
            url = intent.getStringExtra("url");
            shareId = intent.getStringExtra("id");
        }

        if (shareReceiver == null) {
            shareReceiver = new ShareSuccessReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivara.wanfantian.weibo_share_success");
        registerReceiver(shareReceiver, filter);
    }

    /**
     * The html extra is passed to loadUrl, so it is loaded as a URL string, not as page data.
     */
    private void loadContent() {
        if (action.equals("com.mivara.wanfantian.imagetxtdetail")) {
            titleView.setText(title);
            webView.loadUrl(html);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Request codes: 0 is the camera, 1 is the album, 2 is the page's file chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0://拍照的结果
                {
                if (resultCode == RESULT_OK) {
                    sendImageToWeb(photoPath);
                }
            }
            break;
            case 1:// 本地相册的结果
                {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = getPathFromUri(this, uri);
                        sendImageToWeb(path);
                    }
                }
            }
            break;
            case 2:
                Uri result = null;
                // Below API 21 the chooser callback takes a single Uri, which may be null; from 21
                // on it takes an array.
                if (Build.VERSION.SDK_INT < 21) {
                    if (null == filePathCallback) {
                        return;
                    }
                    if (data != null && resultCode == RESULT_OK) {
                        result = data.getData();
                    }
                    filePathCallback.onReceiveValue(result);
                } else {
                    if (null == filePathCallbackLollipop) {
                        return;
                    }
                    if (data != null && resultCode == RESULT_OK) {
                        result = data.getData();
                    }
                    // A cancelled or empty pick is sent as a null array, not as an array holding
                    // null.
                    Uri[] uris = new Uri[1];
                    uris[0] = result;
                    if (uris[0] == null) {
                        uris = null;
                    }
                    filePathCallbackLollipop.onReceiveValue(uris);
                }
                // Both callbacks are cleared after each delivery, so each chooser request is
                // answered once.
                filePathCallback = null;
                filePathCallbackLollipop = null;
                break;
        }
    }

    /**
     * File or scheme-less Uris return their path. Content Uris are looked up in the media DATA
     * column of the first row. Any other scheme, an empty cursor or a missing column returns null.
     */
    public String getPathFromUri(final Context context, final Uri uri) {
        String parent = null;
        if (uri != null) {
            final String scheme = uri.getScheme();
            if (scheme == null) {
                parent = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                parent = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // The cursor is closed only after a non-null query result.
                final String[] proj = {MediaStore.Images.ImageColumns.DATA};
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            parent = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return parent;
    }

    /**
     * Null or empty paths are ignored. Any exception, including one from compressing or decoding
     * the image, is printed, and the page gets no result.
     */
    private void sendImageToWeb(String path) {
        try {
            if (path != null && !TextUtils.isEmpty(path)) {
                byte[] data = BitmapCompressor.compressImage(path);
                String result = Base64.encodeToString(data, Base64.NO_WRAP);
                // The compressed bytes are decoded only to measure the image, so the size, width
                // and height describe what is actually sent.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // Produces a JS object literal such as {size:20480,width:640,height:480}, not
                // quoted JSON.
                String argument = "{size:" + data.length + ",width:" +
                        imageWidth + ",height:" + imageHeight + "}";
                bitmap.recycle();
                // The Base64 text is placed inside single quotes; NO_WRAP keeps it on one line so
                // the script stays a single statement.
                String imageScript =
                        String.format("javascript:getdata.onPickSuccess('" + result + "'," + argument + ")");
                webView.loadUrl(imageScript);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * webView is set to null here, which is why onClick checks it before use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_webquit:
                finish();
                break;
            case R.id.btn_webrefresh:
                if (webView != null) {
                    webView.reload();
                }
                break;
            case R.id.btn_webright:
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
                break;
            case R.id.btn_webback:
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                break;
        }
    }

    /**
     * 发送分享请求
     */
    public void sendShareRequest() {
        // When not logged in, postData stays null and the request is still sent.
        JSONObject postData = null;
        if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {

            try {
                postData = new JSONObject();
                // Defaults to "0" when no UID is stored.
                postData.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID, "0"));
                postData.put("type", type);
                postData.put("share_id", shareId);
                postData.put("share_app", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ApiClient.getInstance().postJson(this, "http://api.example/application/index/share",
                postData, new ShareResponseCallback(this));
    }

    /**
     * webview分享的receiver
     *
     */
    class ShareSuccessReceiver extends BroadcastReceiver {
        /**
         * Reacts only to broadcasts whose "id" extra equals this page's shareId, so other open
         * pages ignore shares that are not theirs.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.mivara.wanfantian.weibo_share_success")) {
                String id = intent.getStringExtra("id");
                if (id != null && id.equals(shareId)) {
                    sendShareRequest();
                }
            }
        }
    }

    /**
     * Type 8 reloads the current URL with a fresh encrypted "p" parameter; type 9 reloads it as it
     * is. Other types are ignored.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        switch (event.getEventType()) {
            case 8://加密参数
                {
                try {
                    String url = this.webView.getUrl();
                    Uri uri = Uri.parse(url);
                    StringBuilder utl = new StringBuilder();
                    JSONObject jsonObject = new JSONObject();
                    // The timestamp makes each encrypted value different; uid is added only when
                    // logged in.
                    long time = System.currentTimeMillis();
                    jsonObject.put("timestamp", time);
                    if (ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false)) {
                        String uid = ParamTable.getString(this, ParamTable.ParamKey.UID, "0");
                        jsonObject.put("uid", uid);
                    }
                    jsonObject.put("mid", MyApplication.deviceId);
                    String value = AESCrypt.getInstance().encrypt(jsonObject.toString());
                    String oldValue = uri.getQueryParameter("p");
                    if (TextUtils.isEmpty(oldValue)) {
                        utl.append(url);
                        if (url.contains("?")) {
                            if (url.endsWith("&")) {
                                utl.append("p=");
                            } else {
                                utl.append("&p=");
                            }
                        } else {
                            utl.append("?p=");
                        }
                        // Replacing "+" with "-" and "/" with "_" keeps the Base64 characters from
                        // being read as URL syntax.
                        utl.append(value.replace("+", "-").replace("/", "_"));
                        webView.loadUrl(utl.toString());
                    } else {
                        // With an existing "p", the last occurrence of its value's text in the URL
                        // is replaced, keeping everything before and after it.
                        oldValue = url.substring(0, url.lastIndexOf(oldValue)) + value.replace("+", "-").replace("/", "_")
                                + url.substring(url.lastIndexOf(oldValue) + oldValue.length());
                        webView.loadUrl(oldValue);
                    }
                } catch (Exception e) {
                }
            }

                break;
            case 9:
                webView.reload();
                break;
        }
    }

    /**
     * The dialog is built on first use and reused afterwards.
     */
    public void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new Dialog(this, R.style.Dialog);
            photoDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            View dialogView = inflater.inflate(R.layout.add_photo_dialog, null);
            View select = dialogView.findViewById(R.id.tv_xiangce);
            select.setOnClickListener(new PickAlbumListener(this));
            View takePhoto = dialogView.findViewById(R.id.tv_xiangji);
            takePhoto.setOnClickListener(new TakePhotoListener(this));
            View cancle = dialogView.findViewById(R.id.btn_canncel);
            cancle.setOnClickListener(new CancelClickListener(this));
            photoDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        photoDialog.show();
    }

}
