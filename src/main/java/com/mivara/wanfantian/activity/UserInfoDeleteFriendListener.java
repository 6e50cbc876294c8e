/*
 * Confirms a friend removal from a dialog. It closes the dialog and posts the viewer's uid and the
 * profile's _uid as JSON. The reply goes to UserInfoDeleteFriendHandler, which sets the firstLoad
 * flag cleared here back to true.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.untils.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoDeleteFriendListener implements DialogInterface.OnClickListener
{
    final UserInfoActivity activity;

    UserInfoDeleteFriendListener(UserInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        
        JSONObject postJsonObject = new JSONObject();
        
        try
        {
            // firstLoad stays false until the handler's success or failure method runs.
            activity.firstLoad = false;
            postJsonObject.put("uid", activity.myUid);
            postJsonObject.put("_uid", activity.lookUid);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        
        // If a put failed above, the request is still sent with whatever fields were added.
        ApiClient.getInstance().postJson(activity, "http://app-server.example/social/friend/deletefriend", postJsonObject, new UserInfoDeleteFriendHandler(this));
    }
    
}
