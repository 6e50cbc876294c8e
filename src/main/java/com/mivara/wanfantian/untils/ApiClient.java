/*
 * Sends HTTP POST requests whose JSON payload is prepared in the same way each time. The payload
 * is stamped with the current time in seconds. It gets the saved access token when it has a uid
 * but no token. It is then AES-encrypted through AESCrypt and sent as the form parameter "p".
 * getInstance configures the shared client once on first use: timeout, headers and user agent.
 * postJson and uploadFile do this preparation directly, and post delegates to postJson. uploadFile
 * also attaches a file path and returns the reply as UTF-8 text instead of using a callback.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.text.TextUtils;

import com.base.lib.http.BaseHttpClient;
import com.base.lib.http.RequestParams;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.mivara.wanfantian.MyApplication;
import com.mivara.wanfantian.database.ParamTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ApiClient extends BaseHttpClient
{
    private static ApiClient instance;

    public static ApiClient getInstance()
    {
        if (instance == null)
        {
            instance = new ApiClient();
            instance.setTimeout(50000);
            instance.addHeader("ver", "8");
            instance.setUserAgent("/wft/android/client/" + MyApplication.versionName);
            try {
                // URL-encoding in UTF-8 turns the non-ASCII city name into percent-escaped ASCII
                // for the header. UTF-8 is always supported, so the catch is not expected to run.
                instance.addHeader("city",URLEncoder.encode("武汉", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
        }
        return instance;
    }

    private ApiClient()
    {
    }

    /**
     * 只带时间戳的请求数据进行加密后发送
     */
    public RequestHandle postEncrypted(Context context, String json, ResponseHandlerInterface callback)
    {

        RequestParams params = new RequestParams();
        try
        {
            JSONObject jo = new JSONObject();

            // Dividing by 1000 gives whole seconds, not milliseconds; for example 12,345 ms
            // becomes 12.
            jo.put("timestamp", System.currentTimeMillis() / 1000);
            if (!jo.has("token") && jo.has("uid"))
            {
                String token = ParamTable.getString(context, ParamTable.ParamKey.access_token, "");
                if (!TextUtils.isEmpty(token))
                {
                    jo.put("token", token);
                }
            }

            // Only the freshly built object, holding the timestamp, is encrypted here; the json
            // argument is passed through to post unchanged.
            params.put("p", AESCrypt.getInstance().encrypt(jo.toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If building or encrypting throws, the exception is only printed and the request is still
        // sent, with whatever params were set, possibly none.
        return super.post(context, json, params, callback);
    }

    /**
     * 将要请求的json数据添加时间戳和token后进行加密操作
     */
    public RequestHandle postJson(Context context, String json, JSONObject jo, ResponseHandlerInterface callback)
    {
        RequestParams params = new RequestParams();
        try
        {
            // This mutates the caller's JSONObject, so the timestamp, and possibly the token,
            // remain on it after the call.
            jo.put("timestamp", System.currentTimeMillis() / 1000);
            // A token already present is kept. The stored one is added only to payloads with a
            // uid, and only when it is non-empty.
            if (!jo.has("token") && jo.has("uid"))
            {
                String token = ParamTable.getString(context, ParamTable.ParamKey.access_token, "");
                if (!TextUtils.isEmpty(token))
                {
                    jo.put("token", token);
                }
            }

            params.put("p", AESCrypt.getInstance().encrypt(jo.toString()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.post(context, json, params, callback);
    }

    /**
     * Same request as postJson; the reply body goes to the listener.
     */
    public RequestHandle post(Context context, String json, JSONObject jo, OnResponseListener listener)
    {
        // Wrapping the listener in ResponseListenerHandler and delegating to postJson keeps
        // payload preparation identical to postJson.
        return postJson(context, json, jo, new ResponseListenerHandler(listener));
    }

    public String uploadFile(Context context, String json, JSONObject jo, String filePath)
    {
        RequestParams params = new RequestParams();
        byte[] data = null;
        String rtn = null;
        try
        {
            jo.put("timestamp", System.currentTimeMillis() / 1000);
            if (!jo.has("token") && jo.has("uid"))
            {
                String token = ParamTable.getString(context, ParamTable.ParamKey.access_token, "");
                if (!TextUtils.isEmpty(token))
                {
                    jo.put("token", token);
                }
            }

            params.put("p", AESCrypt.getInstance().encrypt(jo.toString()));
            params.put("file", filePath);
            // postForBytes returns the reply body directly; a null result leaves rtn null.
            data = super.postForBytes(json, params);
            if (data != null)
            {
                rtn = new String(data, "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returns null when any step throws or when no bytes come back.
        return rtn;
    }
}
