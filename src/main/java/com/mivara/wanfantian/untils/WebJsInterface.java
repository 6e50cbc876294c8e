/*
 * Bridges the script of the page in the WebView to the app: each @JavascriptInterface method is
 * callable from that page but does no work itself, posting a task to the WebView so the work runs
 * on the UI thread rather than the bridge thread the call arrives on. Methods taking a string drop
 * null or empty input first. The activity, WebView, page url and a ShareDialog built at
 * construction are held on this object, which every task receives.
 */
package com.mivara.wanfantian.untils;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.mivara.wanfantian.activity.WebViewActivity;
import com.mivara.wanfantian.view.FileChooserDialog;
import com.mivara.wanfantian.view.ShareDialog;
import com.mivara.wanfantian.widget.WebViewEx;

public class WebJsInterface {

    WebViewActivity activity = null;

    private final String interfaceName;

    WebViewEx webView = null;

    ShareDialog progressDialog;

    FileChooserDialog popup;
    
    String url = "";

    public WebJsInterface(WebViewActivity a, WebViewEx w, String url) {

        interfaceName = "webview";
        activity = a;
        webView = w;
        this.url = url;
        
        // The dialog is created here, on the constructing thread, not when the page calls in.
        progressDialog = new ShareDialog(activity,null,true);
    }
    
    @JavascriptInterface
    public void recordstart() {//录音开始

       webView.post(new ShowDialogTask(this));
    }
    @JavascriptInterface
    public void recordstop() {//录音停止

    	webView.post(new RecordStopTask(this));
    }
    @JavascriptInterface
    public void playsound() {//播放声音

    	webView.post(new PlaySoundTask(this));
    }
    @JavascriptInterface
    public void webShare(String title,String text,String imgurl,String url,String cuttype){//分享
    	
    	// The task takes the arguments in a different order from this method: url, cuttype, title,
    	// imgurl, text.
    	webView.post(new OpenWebPageTask(this,url,cuttype,title,imgurl,text));
    }
    @JavascriptInterface
    public void bind_phone(){//绑定手机号
    	
    	 webView.post(new OpenBindPhoneTask(this));
    }
    
    @JavascriptInterface
    public void user_login(){//用户登录
    	
    	webView.post(new OpenLoginTask(this));
    }
    
    @JavascriptInterface
    public void reg_user(){//用户注册
    	
    	webView.post(new OpenRegisterTask(this));
    }
    
    @JavascriptInterface
    public void game_info(String info){//游戏收益
    
    	// Null or empty info returns without posting anything; special_info and shop_info follow
    	// the same rule.
    	if (info == null || TextUtils.isEmpty(info)) {
			return;
		}
    	
    	webView.post(new ShowToastTask(this,info));
    }
    @JavascriptInterface
    public void special_info(String info){//系统消息
    
    	if (info == null || TextUtils.isEmpty(info)) {
			return;
		}
    	
    	webView.post(new OpenMessageTask(this,info));
    }
    @JavascriptInterface
    public void shop_info(String info){//优惠商家须知
    	
    	if (info == null || TextUtils.isEmpty(info)) {
			return;
		}
    	webView.post(new ShowMessageAndExitTask(this,info));
    }
    
    @JavascriptInterface
    public void scan_qrcode(){//调起扫码器
    	
    	webView.post(new StartCaptureTask(this));
    }
    
    @JavascriptInterface
    public void pickfile(){//图片上传
    	
    	webView.post(new RefreshTask(this));
    }
   
}
