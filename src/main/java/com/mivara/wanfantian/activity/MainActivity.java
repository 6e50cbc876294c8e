/*
 * Hosts the app's five bottom tabs and routes incoming intents to detail screens. onCreate binds
 * the tab buttons, builds one fragment per tab in a list whose index is the tab position, shows
 * tab 0, then starts background services and registers a broadcast receiver and an EventBus
 * subscriber that onDestroy later removes. switchTab is the single path for changing tabs: clicks,
 * tab broadcasts and notice intents all go through it, and it keeps currentTab and the button
 * styling in step. handleIntent reads deep-link query parameters or a serialized notice from the
 * current intent; onCreate calls it once and onNewIntent calls it again.
 */
package com.mivara.wanfantian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.ActivityBean;
import com.mivara.wanfantian.bean.Notice;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.event.BaseEvent;
import com.mivara.wanfantian.event.CustomEventCalback;
import com.mivara.wanfantian.circle.CirclePagerFragment;
import com.mivara.wanfantian.circle.CouponListFragment;
import com.mivara.wanfantian.circle.DiscoverFragment;
import com.mivara.wanfantian.circle.HomeFragment;
import com.mivara.wanfantian.circle.UserCenterFragment;
import com.mivara.wanfantian.server.AppUpgradeServer;
import com.mivara.wanfantian.server.NetWorkHelp;
import com.mivara.wanfantian.untils.AESCrypt;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.LocationHelper;
import com.mivara.wanfantian.untils.LogUtils;
import com.mivara.wanfantian.untils.TimeCounter;
import com.mivara.wanfantian.untils.ToastUtil;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab clicks arrive through OnClickListener and bus events through CustomEventCalback, so one
 * instance serves as both listener and subscriber.
 */
public class MainActivity extends BaseActivity implements OnClickListener,CustomEventCalback {


    /**
     * Raw list of the five tab fragments. A fragment's index is its tab position, and
     * updateMsgBadge casts index 4 to UserCenterFragment, so the order added in onCreate must not
     * change.
     */
    private List fragments = new ArrayList();

    private TextView msgBadge = null;
    private TextView circleMsgBadge = null;
    private TextView tabBtn1 = null;
    private TextView tabBtn2 = null;
    private TextView tabBtn3 = null;
    private TextView tabBtn4 = null;
    private TextView tabBtn5 = null;

    private ViewGroup tabMenu;
    private MyReceiver receiver;
    /**
     * True after a first back press; onKeyDown reads it to decide whether the next press exits.
     */
    boolean backPressed = false;
    /**
     * Index of the visible tab, 0 to 4. It is written only by switchTab and read by onClick to
     * skip re-selecting the current tab.
     */
    private int currentTab = 0;

    /**
     * The handler and runnable are built with this activity; onKeyDown posts the runnable through
     * the handler 3000 ms after each first back press.
     */
    private Handler handler = new MainActivityHandler(this);
    private Runnable resetBackPressedTask = new MainActivityResetRunnable(this);

    Handler uiHandler = new Handler();
    /**
     * Static so other code can check it without a reference to the activity; it is true from
     * onCreate until onDestroy.
     */
    public static boolean isRunning = false;

    private SwipeBackLayout swipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isRunning = true;
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // onPreLoad must run before switchTab, because switchTab styles the tabBtn views that
        // onPreLoad looks up; called in the other order they would still be null.
        onPreLoad();

        // Adding the fragments here only fills the list; each one is attached to the container the
        // first time switchTab selects its position.
        fragments.add(new HomeFragment());
        fragments.add(new DiscoverFragment());
        fragments.add(new CirclePagerFragment());
        fragments.add(new CouponListFragment());
        fragments.add(new UserCenterFragment());

        currentTab = 0;
        switchTab(currentTab);

        IntentFilter filter = new IntentFilter();
        filter.addAction("permission check error");
        filter.addAction("network error");
        filter.addAction("com.mivara.wanfantian.totab1");
        filter.addAction("com.mivara.wanfantian.totab2");
        filter.addAction("com.mivara.wanfantian.totab3");
        filter.addAction("com.mivara.wanfantian.totab4");
        filter.addAction("com.mivara.wanfantian.totab5");

        receiver = new MyReceiver();
        // The receiver lets any component in the app switch tabs by sending one of the totab
        // actions, which map to positions 0 to 4 in MyReceiver.
        registerReceiver(receiver, filter);

        Intent service = new Intent(this, NetWorkHelp.class);
        startService(service);

        AppUpgradeServer.checkUpgrade(this,false,false);

        LocationHelper.getInstance(getApplicationContext()).start();

        TimeCounter.getInstance().start();

        // Runs after tab 0 is shown, so a deep link or notice opens its screen on top of the home
        // tab; passing true keeps the notice default case from calling switchTab again.
        handleIntent(true);
        PushManager.getInstance().initialize(this.getApplicationContext());
        PushManager.getInstance().turnOnPush(this.getApplicationContext());

        // Registering here is paired with the unregister in onDestroy; the bus delivers events to
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the activity's current intent, so onNewIntent must call setIntent first. A deep link
     * whose type is goods, place, special, merchant or user and that has a non-empty id opens that
     * screen and returns, skipping the url and notice handling. Otherwise a url parameter opens
     * WebViewActivity, and a "noticeinfo" extra is then handled as well.
     */
    public void handleIntent(boolean isFirstCall) {
        Intent intent = getIntent();
        if(intent != null) {
            Uri uri = intent.getData();
            if(uri!=null){
                String id = uri.getQueryParameter("id");
                String type = uri.getQueryParameter("type");
                // An unknown type, or a known type with an empty id, falls through to the url
                // check instead of returning.
                if(type != null && "goods".equals(type) && !TextUtils.isEmpty(id)){
                    ActivityNavigator.startCouponDetail(this, id, 1, null);
                    return;
                }else if(type != null && "place".equals(type) && !TextUtils.isEmpty(id)){
                    ActivityNavigator.startPlaceDetail(this, id);
                    return;
                }else if(type != null && "special".equals(type) && !TextUtils.isEmpty(id)){
                    ActivityBean bean = new ActivityBean();
                    bean.id = id;
                    ActivityNavigator.startTopicDetail(this,bean);
                    return;
                }else if(type != null && "merchant".equals(type) && !TextUtils.isEmpty(id)){
                    ActivityNavigator.startOrganizerDetail(this,id);
                    return;
                }else if(type != null && "user".equals(type) && !TextUtils.isEmpty(id)){
                    ActivityNavigator.startUserInfo(this,id);
                    return;
                }

                // The share fields may be null; they are passed to WebViewActivity unchanged.
                String url = uri.getQueryParameter("url");
                String shareTitle = uri.getQueryParameter("shareTitle");
                String shareImg = uri.getQueryParameter("shareImg");
                String shareContent = uri.getQueryParameter("shareContent");
                if(url != null) {
                    String urlCopy = URLDecoder.decode(url);
                    Intent intent1 = new Intent();
                    intent1.setClass(this, WebViewActivity.class);
                    StringBuilder sb = new StringBuilder();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The payload holds a timestamp and the device id, and it adds the uid
                        // only when the login flag is set; with no stored UID the value sent is
                        // "0". The JSON text is encrypted with AESCrypt before being appended.
                        jsonObject.put("timestamp", System.currentTimeMillis());
                        if(ParamTable.getBoolean(this,ParamTable.ParamKey.islogin,false)){
                            jsonObject.put("uid",ParamTable.getString(this,ParamTable.ParamKey.UID,"0"));
                        }
                        jsonObject.put("mid", MyApplication.deviceId);
                        String ps = AESCrypt.getInstance().encrypt(jsonObject.toString());

                        // Separator choice, traced: "…/page" gets "?p=", "…/page?a=1" gets "&p=",
                        // and "…/page?a=1&" gets "p=", so exactly one separator precedes p.
                        sb.append(urlCopy);
                        // Only links on the service hosts receive the encrypted p parameter, as
                        // scanned links do; other URLs open unchanged.
                        if(MainActivityCapture.isServiceHost(urlCopy)) {
                            if(urlCopy.contains("?")) {
                                if(urlCopy.endsWith("&")) {
                                    sb.append("p=");
                                }else {
                                    sb.append("&p=");
                                }
                            }else {
                                sb.append("?p=");
                            }
                            // make the encrypted parameter safe to put into a URL
                            sb.append(ps.replace("+", "-").replace("/", "_"));
                        }
                        intent1.putExtra("url", sb.toString());
                        intent1.putExtra("id", id);
                        intent1.putExtra("shareTitle", shareTitle);
                        intent1.putExtra("shareImg", shareImg);
                        intent1.putExtra("shareContent", shareContent);
                        intent1.setAction("com.mivara.wanfantian.activitydetail");
                        startActivity(intent1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Checked even after a url was handled, since only the typed deep links return early.
            Bundle extras = intent.getExtras();
            if(extras!=null) {
                Notice notice = (Notice) extras.getSerializable("noticeinfo");
                if (notice != null) {
                    // Notice type 1 opens a topic, types 2 and 3 both open coupon detail with the
                    // same arguments, 4 a place, 5 an organizer and 7 a chat. Any other type only
                    // switches to tab 0, and only when handling a new intent.
                    switch (notice.type) {
                        case 1:
                            ActivityBean bean = new ActivityBean();
                            bean.id = notice.targetId;
                            ActivityNavigator.startTopicDetail(this,bean);
                            break;
                        case 2:
                            ActivityNavigator.startCouponDetail(this,notice.targetId,1,null);
                            break;
                        case 3:
                            ActivityNavigator.startCouponDetail(this,notice.targetId,1,null);
                            break;
                        case 4:
                            ActivityNavigator.startPlaceDetail(this, notice.targetId);
                            break;
                        case 5:
                            ActivityNavigator.startOrganizerDetail(this, notice.targetId);
                            break;
                        // The chat target is read from notice.extra as JSON. Missing keys default
                        // to uid 0 and empty strings, an empty extra does nothing, and a parse
                        // failure is printed and ignored.
                        case 7:
                            if(!TextUtils.isEmpty(notice.extra)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(notice.extra);
                                    int uid = JsonUtils.optInt(jsonObject, "uid", 0);
                                    String userface = JsonUtils.optString(jsonObject, "userface", "");
                                    String username = JsonUtils.optString(jsonObject, "username", "");
                                    ActivityNavigator.startChat(this,uid,userface,username);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            if (!isFirstCall) {
                                switchTab(0);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Looks up the tab bar and the two badge views once, and registers this activity as the click
     * listener for all five tab buttons.
     */
    @Override
    protected void onPreLoad() {
        tabMenu = (ViewGroup) findViewById(R.id.tab_btn_menu);

        tabBtn1 = (TextView) tabMenu.findViewById(R.id.tab_btn_1);
        tabBtn1.setOnClickListener(this);
        tabBtn2 = (TextView) tabMenu.findViewById(R.id.tab_btn_2);
        tabBtn2.setOnClickListener(this);
        tabBtn3 = (TextView) tabMenu.findViewById(R.id.tab_btn_3);
        tabBtn3.setOnClickListener(this);
        tabBtn4 = (TextView)tabMenu.findViewById(R.id.tab_btn_4);
        tabBtn4.setOnClickListener(this);
        tabBtn5 = (TextView)tabMenu.findViewById(R.id.tab_btn_5);
        tabBtn5.setOnClickListener(this);
        msgBadge = (TextView) findViewById(R.id.tv_msg);
        circleMsgBadge = (TextView) findViewById(R.id.tv_circle_msg);
    }

    /**
     * Called on every resume. When logged out it zeroes the shared unread count and hides the
     * message badge; when logged in it refreshes the circle badge from local sessions and requests
     * user info from the server.
     */
    public void refreshUserInfo(){
        boolean isLogin = ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false);
        if(!isLogin) {
            UserCenterFragment.unreadCount = 0;
            updateMsgBadge();
        }else {
            updateCircleMsgBadge();
            // The request is skipped only when the recorded status is OFF; the badges are still
            // updated from local data.
            if(MyApplication.networkStatus != NetWorkHelp.ConnectionType.OFF) {
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("uid", ParamTable.getString(this, ParamTable.ParamKey.UID,""));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The body is {"uid": stored UID or ""}. MainActivityLoadResponseHandler receives
                // this activity, and the response is handled there.
                ApiClient.getInstance().postJson(this,"http://api.example/user/info",jsonObject,new MainActivityLoadResponseHandler(this));
            }
        }
    }

    /**
     * Shows the count kept in UserCenterFragment.unreadCount on msgBadge and hides the badge at
     * zero or below.
     */
    public void updateMsgBadge() {
        if(UserCenterFragment.unreadCount > 0) {
            msgBadge.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the text: 150 shows "99+", while 42 shows "42".
            if(UserCenterFragment.unreadCount > 99) {
                msgBadge.setText(String.format("%d+", 99));
            }else {
                msgBadge.setText(String.format("%d", UserCenterFragment.unreadCount));
            }
        }else {
            msgBadge.setVisibility(View.GONE);
        }
        // When the user-center tab is visible, its views are refreshed too, so the tab and the
        // badge show the same count.
        if(currentTab == 4 && fragments.size() > currentTab) {
            UserCenterFragment fg = (UserCenterFragment) fragments.get(currentTab);
            if(fg != null) {
                fg.updateViews();
            }
        }
    }

    /**
     * Same display rule as updateMsgBadge, but the count comes from SessionTable and goes to
     * circleMsgBadge.
     */
    public void updateCircleMsgBadge() {
        int count = SessionTable.getUnreadCount(this);
        if(count > 0) {
            circleMsgBadge.setVisibility(View.VISIBLE);
            if(count > 99) {
                circleMsgBadge.setText(String.format("%d+", 99));
            }else {
                circleMsgBadge.setText(String.format("%d", count));
            }
        }else {
            circleMsgBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the fragment at position and hides every other added fragment in a single transaction.
     * onResume and onPause are called by hand on shown and hidden fragments, because hide and show
     * alone do not run those callbacks.
     */
    public void switchTab(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = (Fragment) fragments.get(i);
            if (position == i) {
                // The first selection of a tab adds its fragment and later selections only show
                // it, so each fragment is added at most once.
                if (fragment.isAdded()) {
                    ft.show(fragment);
                    fragment.onResume();
                } else {
                    // The fragment tag is the position as a string, for example "2" for the third
                    // tab.
                    ft.add(R.id.container, fragment, "" + position);
                }
            } else {
                if (fragment.isAdded()) {
                    ft.hide(fragment);
                    fragment.onPause();
                }
            }
        }
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved, for example when a broadcast arrives while the activity is in the
        // background.
        ft.commitAllowingStateLoss();

        currentTab = position;
        // Each case gives the selected button its selected drawable and tag_bg_color text and
        // resets the other four to normal. A position outside 0 to 4 leaves the styling unchanged,
        // even though currentTab was set.
        switch (currentTab) {
            case 0:
                tabBtn1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_1_selected),null,null);
                tabBtn1.setTextColor(getResources().getColor(R.color.tag_bg_color));

                tabBtn2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_2_normal),null,null);
                tabBtn2.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn3.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_3_normal),null,null);
                tabBtn3.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn4.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_4_normal),null,null);
                tabBtn4.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn5.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_5_normal),null,null);
                tabBtn5.setTextColor(getResources().getColor(R.color.text_description));
                break;
            case 1:
                tabBtn1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_1_normal),null,null);
                tabBtn1.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_2_selected),null,null);
                tabBtn2.setTextColor(getResources().getColor(R.color.tag_bg_color));

                tabBtn3.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_3_normal),null,null);
                tabBtn3.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn4.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_4_normal),null,null);
                tabBtn4.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn5.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_5_normal),null,null);
                tabBtn5.setTextColor(getResources().getColor(R.color.text_description));
                break;
            case 2:
                tabBtn1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_1_normal),null,null);
                tabBtn1.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_2_normal),null,null);
                tabBtn2.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn3.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_3_selected),null,null);
                tabBtn3.setTextColor(getResources().getColor(R.color.tag_bg_color));

                tabBtn4.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_4_normal),null,null);
                tabBtn4.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn5.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_5_normal),null,null);
                tabBtn5.setTextColor(getResources().getColor(R.color.text_description));
                break;
            case 3:
                tabBtn1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_1_normal),null,null);
                tabBtn1.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_2_normal),null,null);
                tabBtn2.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn3.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_3_normal),null,null);
                tabBtn3.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn4.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_4_selected),null,null);
                tabBtn4.setTextColor(getResources().getColor(R.color.tag_bg_color));

                tabBtn5.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_5_normal),null,null);
                tabBtn5.setTextColor(getResources().getColor(R.color.text_description));
                break;
            case 4:
                tabBtn1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_1_normal),null,null);
                tabBtn1.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_2_normal),null,null);
                tabBtn2.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn3.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_3_normal),null,null);
                tabBtn3.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn4.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_4_normal),null,null);
                tabBtn4.setTextColor(getResources().getColor(R.color.text_description));

                tabBtn5.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_tab_5_selected),null,null);
                tabBtn5.setTextColor(getResources().getColor(R.color.tag_bg_color));
                break;
            default:
                break;
        }
    }

    /**
     * Only the back key is intercepted; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // a second back press within the delay exits the app
            if (backPressed) {
                Intent service = new Intent(this, NetWorkHelp.class);
                stopService(service);
                finish();
                System.exit(0);
            }
            // The first press shows the try-again toast, sets backPressed and schedules the reset
            // task 3000 ms later.
            ToastUtil.showToast(this, R.string.try_agin_text);
            backPressed = true;
            handler.postDelayed(resetBackPressedTask, 3000);
            // Returning true consumes the key, so the first press never reaches the default back
            // handling that would finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner class, so it can call switchTab on the enclosing activity. The totab1 to totab5
     * actions select tabs 0 to 4, and the two error actions are only logged.
     */
    public class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("permission check error")) {
                LogUtils.log("key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (action.equals("network error")) {
                LogUtils.log("网络出错");
            }else if (action.equals("com.mivara.wanfantian.totab1")) {
                switchTab(0);
            }else if (action.equals("com.mivara.wanfantian.totab2")) {
                switchTab(1);
            }else if (action.equals("com.mivara.wanfantian.totab3")) {
                switchTab(2);
            }else if (action.equals("com.mivara.wanfantian.totab4")) {
                switchTab(3);
            }else if (action.equals("com.mivara.wanfantian.totab5")) {
                switchTab(4);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_btn_1:
                if (currentTab != 0) {
                    switchTab(0);
                    StatService.onEvent(this, "1", "pass", 1);
                }
                break;
            case R.id.tab_btn_2:
                if (currentTab != 1) {
                    switchTab(1);
                    StatService.onEvent(this, "2", "pass", 1);
                }
                break;
            // Tabs at positions 2 and 4 need the login flag. Without it, LoginActivity starts with
            // the matching totab action string, the same string MyReceiver listens for, and the
            // tab stays unchanged.
            case R.id.tab_btn_3:
                boolean isLogin = ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false);
                if(!isLogin) {
                    Intent intent = new Intent();
                    intent.setAction("com.mivara.wanfantian.totab3");
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    if (currentTab != 2) {
                        switchTab(2);
                        StatService.onEvent(this, "3", "pass", 1);
                    }
                }
                break;
            case R.id.tab_btn_4:
                if(currentTab != 3){
                    switchTab(3);
                    StatService.onEvent(this, "4", "pass", 1);
                }
                break;
            case R.id.tab_btn_5:
                boolean isLogin5 = ParamTable.getBoolean(this, ParamTable.ParamKey.islogin, false);
                if(!isLogin5) {
                    Intent intent = new Intent();
                    intent.setAction("com.mivara.wanfantian.totab5");
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    if (currentTab != 4) {
                        switchTab(4);
                        StatService.onEvent(this, "5", "pass", 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Neither override calls super and nothing is written or read, so when the activity is
     * recreated onCreate builds a fresh set of five fragments and starts again on tab 0.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Refreshes login-dependent state each time the activity becomes visible, so badges update
     * after returning from login or chat screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshBaseState(false);
        refreshUserInfo();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Undoes what onCreate registered and started: the receiver, location updates, the time
     * counter and the bus subscription. unregisterReceiver throws if the receiver was never
     * registered, so the two calls must stay paired.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        LocationHelper.getInstance(this).stop();
        TimeCounter.getInstance().stop();
        EventBus.getDefault().unregister(this);
        isRunning = false;
    }

    /**
     * Reached when this activity receives a new intent while already running, for example from a
     * notification.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so without setIntent it would handle the old intent
        // again. Passing false allows a notice of unknown type to return to tab 0.
        setIntent(intent);
        handleIntent(false);
    }

    /**
     * The bus calls this on the main thread, so it may update views directly. Only event type 5 is
     * acted on, by recounting unread sessions for the circle badge.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        switch (event.getEventType()){
            case 5:
                updateCircleMsgBadge();
                break;
            default:
                break;
        }
    }
}
