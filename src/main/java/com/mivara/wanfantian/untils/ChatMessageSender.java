/*
 * Sends one chat text message to a friend by posting uid, to_uid and content as JSON through
 * ApiClient. The ChatSendResponseHandler receives both this sender and the original message. The
 * singleton keeps the first Context it is given.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;

import com.mivara.wanfantian.bean.ChatBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender {

    private static ChatMessageSender instance = null;
    Context context;

    private ChatMessageSender(Context context) {

        this.context = context;
    }

    public static ChatMessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new ChatMessageSender(context);
        }
        return instance;
    }

    public void sendChatMessage(ChatBean msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", msg.uid);
            params.put("to_uid", msg.toUid);
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("t", 1);
            object.put("val", msg.content);
            array.put(object);
            // content is the string form of a one-element array holding {"t":1,"val":<text>}, not
            // a nested JSON array.
            params.put("content", array.toString());
        } catch (JSONException e) {
            // A failed put still falls through to posting the params built so far.
            e.printStackTrace();
        }

        ApiClient.getInstance().postJson(this.context,
                "https://api.example/social/friend/sendchat", params,
                new ChatSendResponseHandler(this, msg));

    }

}
