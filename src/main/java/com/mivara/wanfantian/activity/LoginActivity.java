/*
 * Presents a login screen that offers local username/password login, a separate account login,
 * registration, password recovery, and third-party authorization through QQ, Weibo and WeChat.
 * onCreate builds the Weibo auth info and the WeChat API, wires every button through onPreLoad,
 * and then records the launching intent's action. That action is forwarded to each child screen,
 * to the local login call and to the WeChat request state. Child screens are started with request
 * code 101, and a result code of 100 from any of them also closes this screen.
 */
package com.mivara.wanfantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivara.wanfantian.BaseActivity;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.untils.UserApi;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;

    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private Tencent tencent;
    private IWXAPI wxApi;
    Oauth2AccessToken accessToken;

    /**
     * Holds the action of the launching intent, or null when it had none, and is passed along
     * unchanged to every flow that accepts it.
     */
    String action = null;
    /**
     * Becomes true only when the launching action equals "com.mivara.wanfantian.todetail".
     */
    boolean toDetail = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login);
        // 新建具体平台的个人信息授权对象
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example", "email");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // onPreLoad runs after setContentView because it looks up views in the inflated layout.
        onPreLoad();
        Intent intent = getIntent();
        // The null check runs before equals, so an intent without an action leaves both fields at
        // their defaults.
        if(intent.getAction() != null){
            action = intent.getAction();
            if(intent.getAction().equals("com.mivara.wanfantian.todetail")){
                toDetail = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home button closes the screen, the same as the back view.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPreLoad() {
        TextView titleText = (TextView)findViewById(R.id.action_bar_title);
        titleText.setText("登录");
        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
        // 登录
        usernameEdit = (EditText)findViewById(R.id.edt_username);
        passwordEdit = (EditText)findViewById(R.id.edt_password);
        findViewById(R.id.btn_deyilogin).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        // 注册
        findViewById(R.id.btn_register).setOnClickListener(this);
        // 找回密码
        findViewById(R.id.btn_findpassword).setOnClickListener(this);
        // qq登录
        findViewById(R.id.btn_qq).setOnClickListener(new LoginPrimaryClickListener(this));
        // 微博登录
        findViewById(R.id.btn_sinaweibo).setOnClickListener(new LoginSecondaryClickListener(this));
        // 微信登录
        findViewById(R.id.btn_weixin).setOnClickListener(new LoginTertiaryClickListener(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // tencent and ssoHandler stay null until loginQq or loginSinaWeibo first runs, so these
        // checks skip any provider not yet started. Each created handler receives every result,
        // whatever its request code.
        if(tencent!=null)
            tencent.onActivityResult(requestCode, resultCode, data);
        if(ssoHandler!=null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        // Request code 101 is the one onClick uses for child screens, so a result code of 100 from
        // any of them closes this screen as well.
        if(requestCode == 101 && resultCode == 100) {
            finish();
        }
    }

    /**
     * 新浪微博登录
     */
    final void loginSinaWeibo(){
        showLoadingText("请稍候...");
        // A new handler is created on each attempt and kept in the field so that onActivityResult
        // can pass the authorization result back to it.
        ssoHandler = new SsoHandler(LoginActivity.this, authInfo);
        ssoHandler.authorize(new LoginWeiboAuthListener(this));
    }

    /**
     * QQ授权登录
     */
    final void loginQq() {
        // The Tencent instance is created on first use and reused on later attempts.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        }
        LoginQqUiListener loginListener = new LoginQqUiListener(this);
        // When the session is already valid, no login starts and no loading text is shown.
        if (!tencent.isSessionValid()) {
            showLoadingText("请稍候...");
            tencent.login(this, "get_simple_userinfo", loginListener);
        }
    }

    /**
     * 微信授权登录
     */
    final void loginWeixin() {
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The request state carries the launching action, or "wechat_login" when there was none.
        if(action != null) {
            req.state = action;
        } else {
            req.state = "wechat_login";
        }
        wxApi.sendReq(req);
        // The screen finishes right after sending the request, without waiting for a reply.
        finish();
    }

    @Override
    public void onClick(View v) {
        // A single intent is built for each click, and only the cases that open another screen use
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_deyilogin:
                intent.setClass(this,DeyiLoginActivity.class);
                if(action != null) {
                    intent.setAction(action);
                }
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_login:
                Editable username = usernameEdit.getText();
                Editable password = passwordEdit.getText();
                // TextUtils.isEmpty treats both null and zero-length text as empty, so username
                // "a" with an empty password shows the toast, while whitespace-only input passes.
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    // The dialog cannot be dismissed by an outside touch, and it is handed to the
                    // callback together with this activity.
                    final ProgressDialog mDialog = new ProgressDialog(this);
                    mDialog.setMessage(getString(R.string.loging_text));
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    UserApi.loginLocal(this, username.toString(), password.toString(), action, new LoginLocalLoginCallback(this, mDialog));
                } else {
                    ToastUtil.showToast(this, R.string.empty_text);
                }
                break;
            case R.id.btn_register:
                intent.setClass(this,RegisterActivity.class);
                if(action != null) {
                    intent.setAction(action);
                }
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_findpassword:
                intent.setClass(this,FindPasswordActivity.class);
                if(action != null) {
                    intent.setAction(action);
                }
                startActivityForResult(intent, 101);
                break;
            default:
                break;
        }
    }

}
