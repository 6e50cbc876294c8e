/*
 * Handles the reply to the friend deletion posted by UserInfoDeleteFriendListener, reaching the
 * profile screen through the listener's activity field. Both outcomes set firstLoad back to true,
 * but unlike the follow handler no refresh is finished here. Success toasts any server message
 * and, on status 1, flips followStatus and the follow button label. Failure toasts the error_msg
 * field.
 */
package com.mivara.wanfantian.activity;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoDeleteFriendHandler extends TextHttpResponseHandler
{
    final UserInfoDeleteFriendListener listener;
    
    UserInfoDeleteFriendHandler(UserInfoDeleteFriendListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        listener.activity.firstLoad = true;

        try
        {
            JSONObject responseJson = new JSONObject(responseString);
            JSONObject responseParams = responseJson.getJSONObject("response_params");
            // A missing status reads as 0 and changes nothing.
            int status = JsonUtils.optInt(responseParams, "status", 0);
            String message = JsonUtils.optString(responseParams, "message", "");

            if(!TextUtils.isEmpty(message))
            {
                ToastUtil.showToast(listener.activity, message);
            }

            // The flip mirrors the follow handler: followStatus 0 becomes 1 with the label "取消关注",
            // and any other value becomes 0 with "加关注".
            if(status == 1)
            {
                if(listener.activity.userInfo.followStatus == 0)
                {
                    listener.activity.userInfo.followStatus = 1;
                    listener.activity.focusButton.setText("取消关注");
                }
                else
                {
                    listener.activity.userInfo.followStatus = 0;
                    listener.activity.focusButton.setText("加关注");
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        listener.activity.firstLoad = true;

        try
        {
            // If the failure body is not JSON, the JSONException is printed and no message is
            // shown.
            JSONObject responseJson = new JSONObject(responseString == null ? "" : responseString);
            String message = JsonUtils.optString(responseJson, "error_msg", "");
            if(!TextUtils.isEmpty(message))
            {
                ToastUtil.showToast(listener.activity, message);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    
}
