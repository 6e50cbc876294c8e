/*
 * Handles the reply to a follow or unfollow request on the user profile screen. Both outcomes
 * first set firstLoad back to true and end the refresh. On success any server message is toasted,
 * and a status of 1 flips the local follow state and the button label. On failure only the
 * error_msg field of the body is toasted.
 */
package com.mivara.wanfantian.activity;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoFollowHandler extends TextHttpResponseHandler
{
    final UserInfoActivity activity;
    
    UserInfoFollowHandler(UserInfoActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        // These two steps run before parsing, so the refresh ends even when the body is not valid
        // JSON.
        activity.firstLoad = true;
        activity.finishRefresh();

        try
        {
            JSONObject responseJson = new JSONObject(responseString);
            JSONObject responseParams = responseJson.getJSONObject("response_params");
            int status = JsonUtils.optInt(responseParams, "status", 0);
            String message = JsonUtils.optString(responseParams, "message", "");

            if(!TextUtils.isEmpty(message))
            {
                ToastUtil.showToast(activity, message);
            }

            // optInt defaults to 0, so a missing status leaves the follow state unchanged.
            // Example: followStatus 0 with status 1 gives followStatus 1 and the label "取消关注". Any
            // nonzero followStatus goes back to 0 with the label "加关注".
            if(status == 1)
            {
                if(activity.userInfo.followStatus == 0)
                {
                    activity.userInfo.followStatus = 1;
                    activity.focusButton.setText("取消关注");
                }
                else
                {
                    activity.userInfo.followStatus = 0;
                    activity.focusButton.setText("加关注");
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
        activity.firstLoad = true;
        activity.finishRefresh();

        try
        {
            // A failure body that is not JSON throws here, and the exception is only printed, so
            // no toast is shown.
            JSONObject responseJson = new JSONObject(responseString == null ? "" : responseString);
            String message = JsonUtils.optString(responseJson, "error_msg", "");
            if(!TextUtils.isEmpty(message))
            {
                ToastUtil.showToast(activity, message);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
}
