/*
 * Handles the server reply to an unlike request for TopicDetailAct. The body must hold a
 * "response_params" object. A status of "1" clears the activity's liked flag to 0 and shows the
 * cancelled toast, and any other status shows the server's message.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UnlikeCallback extends TextHttpResponseHandler
{
    final TopicDetailAct activity;
    
    UnlikeCallback(TopicDetailAct activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        try
        {
            JSONObject responseJson = new JSONObject(responseString);
            JSONObject responseParams = responseJson.getJSONObject("response_params");
            // The default text is shown only when the status is not "1" and the reply carries no
            // message.
            String message = JsonUtils.optString(responseParams, "message", "取消点赞失败！");
            // A missing "status" or "response_params" throws JSONException, which is only printed,
            // so no toast appears.
            if(responseParams.getString("status").equals("1"))
            {
                activity.liked = 0;
                
                if(activity.liked == 1)
                {
                    
                }
                ToastUtil.showToast(activity, R.string.alread_canncel_text);
            }
            else
            {
                ToastUtil.showToast(activity, message);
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
        // Any request failure shows the generic network error toast and leaves liked unchanged.
        ToastUtil.showToast(activity, R.string.network_error_text);
    }
}
