/*
 * Opens the web view screen for the home icon's link with an encrypted parameter blob appended to
 * it. Each click builds a JSON object with the current time, the user id when logged in, and the
 * device id. That object is encrypted and attached as the p query parameter. Any exception is
 * printed, and then nothing is started.
 */
package com.mivara.wanfantian.circle;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.activity.WebViewActivity;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

class  WebViewLinkListener implements View.OnClickListener {

    final  String webViewId;
    final  HomeInitCallback callback;
    final  String url;

     WebViewLinkListener(HomeInitCallback homeinitcallback, String s, String s1) {
        callback = homeinitcallback;
        url = s;
        webViewId = s1;
    }

    @Override
    public void onClick(View v) {
        Intent intent =  new Intent();
        intent.setClass(callback.fragment.getActivity(), WebViewActivity.class);
        JSONObject params = new JSONObject();
       try {
            params.put("timestamp", System.currentTimeMillis());
            // The uid is added only when the stored login flag is true; the flag defaults to
            // false, so a user who is not logged in sends no uid.
            if(  ParamTable.getBoolean(callback.fragment.getActivity(), ParamTable.ParamKey.islogin,false)){
                params.put("uid", ParamTable.getString(callback.fragment.getActivity(), ParamTable.ParamKey.UID,"0"));
            }
            params.put("mid", MyApplication.deviceId);
           String encryptedUrl =  AESCrypt.getInstance().encrypt(params.toString());
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);

            // A link without a question mark gets ?p=, one that already ends in & gets p=, and any
            // other link with a query gets &p=.
            if (url.contains("?")) {
                if (url.endsWith("&")) {
                    urlBuilder.append("p=");
                } else {
                    urlBuilder.append("&p=");
                }
            } else {
                urlBuilder.append("?p=");
            }
            // URL-safe form of the encrypted parameters
            encryptedUrl = encryptedUrl.replace("+", "-").replace("/", "_");
            urlBuilder.append(encryptedUrl);

            intent.putExtra("url", urlBuilder.toString());
            intent.putExtra("id", webViewId);
            intent.setAction("com.mivara.wanfantian.activitydetail");
            callback.fragment.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
