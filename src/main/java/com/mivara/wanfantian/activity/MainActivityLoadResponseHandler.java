/*
 * Handles the reply that loads user info for MainActivity. It saves response_params through
 * UserApi.saveUserInfo and sets the static UserCenterFragment.unreadCount from news_count. It then
 * refreshes the message badge. Network failures are ignored, and a reply without response_params
 * is printed and changes nothing.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.mivara.wanfantian.circle.UserCenterFragment;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.UserApi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MainActivityLoadResponseHandler extends TextHttpResponseHandler {

    final MainActivity mainActivity;

    MainActivityLoadResponseHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable error) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject object;
        try {
            object = new JSONObject(responseString);
            JSONObject jsonObject = object.getJSONObject("response_params");
            UserApi.saveUserInfo(jsonObject, mainActivity);
            // A missing news_count gives 0; the field is static, so the value is shared by all
            // UserCenterFragment code.
            UserCenterFragment.unreadCount = JsonUtils.optInt(jsonObject,
                    "news_count", 0);
            // Called after unreadCount is set, so the badge reflects the new count.
            mainActivity.updateMsgBadge();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
