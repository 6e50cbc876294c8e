/*
 * Receives push SDK broadcasts. A payload action is acknowledged and parsed as JSON, and a
 * client-id action is passed to CoreServer.bindCidAliasFrom. Parsed notices of types 1 to 6 become
 * system notifications. Type 7 carries a nested JSON chat message: a single entry with t equal to
 * 1 is stored as a session and a chat row, then either posted on EventBus while MainActivity is
 * running or shown as a notification. Other types and malformed chat payloads are dropped.
 */
package com.mivara.wanfantian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.bean.ChatBean;
import com.mivara.wanfantian.bean.Notice;
import com.mivara.wanfantian.bean.SessionBean;
import com.mivara.wanfantian.database.ChatMessageDao;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.SessionTable;
import com.mivara.wanfantian.event.NewMessageEvent;
import com.mivara.wanfantian.event.UpdateSessionEvent;
import com.mivara.wanfantian.server.CoreServer;
import com.mivara.wanfantian.untils.JsonUtils;
import com.mivara.wanfantian.untils.NotificationHelper;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取个推SDK透传数据
        Bundle bundle = intent.getExtras();

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // smartPush第三方回执调用接口
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

                // The acknowledgement above is sent before the payload is checked, so a push
                // without payload is still acknowledged.
                if (payload != null) {
                    String data = new String(payload);
                    handleMessage(context, data);
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // bindCidAliasFrom returns early unless the user is logged in with a uid and a
                // token, so a client id that arrives before login is not bound here.
                CoreServer.bindCidAliasFrom(context, cid);
                break;
            default:
                break;
        }

    }

    /**
     * Parses one payload string. The outer JSON must contain id, type, title and info. getString
     * and getInt throw JSONException when a field is missing, which is logged at the bottom and
     * ends handling. The time field is optional and defaults to 0.
     */
    public void  handleMessage(Context context, String data) {
        if (data == null || context == null || TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);

            Notice notice = new Notice();
            notice.id = json.getString("id");
            notice.targetId = notice.id;
            notice.type = json.getInt("type");
            notice.title = json.getString("title");
            notice.info = json.getString("info");
            notice.time = JsonUtils.optLong(json, "time", 0) * 1000;//返回时间为秒,所以要乘以1000


            // Types 1 to 6 go straight to a notification and 7 is handled below. Zero, negative
            // values and values above 7 produce nothing.
            if (notice.type > 0 && notice.type < 7) {
                NotificationHelper.getInstance(context).showNotice(notice);
            }

            // 聊天消息
            if (notice.type == 7) {

                // 无法解析的聊天消息直接忽略
                try {
                    // do/while(false) lets break leave early when the chat payload has zero or
                    // several entries. Any exception inside, including an info string that is not
                    // JSON, is caught and ignored below.
                    do {
                        // info, already read as a string, is itself a JSON object holding uid,
                        // username, img, id and an info array.
                        JSONObject abc = new JSONObject(notice.info);
                        JSONArray infos = JsonUtils.optJSONArray(abc, "info", null);
                        if (infos == null || infos.length() != 1) {
                            break;
                        }

                        JSONObject info = infos.getJSONObject(0);

                        // t defaults to 0. Only 1 is handled; any other value falls through the
                        // switch without storing anything.
                        int type = JsonUtils.optInt(info, "t", 0);

                        switch (type) {
                            case 1: {
                                // The session is stored from the current user's side: userId is
                                // the stored UID and objUserId the sender. It has one unread
                                // message, and msgRid comes from the nested id.
                                SessionBean se = new SessionBean();
                                se.userId = ParamTable.getInt(context, ParamTable.ParamKey.UID, 0);
                                se.objUserId = JsonUtils.optInt(abc, "uid", 0);
                                se.objUserNick = JsonUtils.optString(abc, "username", "");
                                se.status = 0;
                                se.msgType = 1;
                                se.content = JsonUtils.optString(info, "val", "");
                                se.msgRid = JsonUtils.optLong(abc, "id", 0);
                                se.updateTime = notice.time;
                                se.userFace = JsonUtils.optString(abc, "img", "");
                                se.unreadCount = 1;
                                se.sessionType = 0;
                                SessionTable.saveSession(context, se, false);
                                // The chat row takes the sender from the nested object and the
                                // current user as receiver, filling the receiver face and name
                                // from the stored profile.
                                ChatBean chatBean = new ChatBean();
                                chatBean.content = JsonUtils.optString(info, "val", "");
                                chatBean.time = notice.time;
                                chatBean.uid = ParamTable.getInt(context, ParamTable.ParamKey.UID, 0);
                                chatBean.fromUid = JsonUtils.optLong(abc, "uid", 0);
                                chatBean.fromAvatar = JsonUtils.optString(abc, "img", "");
                                chatBean.fromName = JsonUtils.optString(abc, "username", "");
                                chatBean.toUid = ParamTable.getInt(context, ParamTable.ParamKey.UID, 0);
                                chatBean.receiveUserFace = ParamTable.getString(context, ParamTable.ParamKey.avatar, "");
                                chatBean.receiveUserName = ParamTable.getString(context, ParamTable.ParamKey.username, "");
                                chatBean.direction = 2;
                                chatBean.msgType = 1;
                                chatBean.status = 0;

                                // The message is stored before either branch below, so it is kept
                                // whatever path delivers it.
                                ChatMessageDao.insertMessage(context, chatBean);
                                // MainActivity.isRunning picks exactly one delivery path. A
                                // running activity gets NewMessageEvent and then
                                // UpdateSessionEvent over EventBus; otherwise a system
                                // notification is shown.
                                if (MainActivity.isRunning) {
                                    EventBus.getDefault().post(new NewMessageEvent(chatBean));
                                    EventBus.getDefault().post(new UpdateSessionEvent(se));
                                } else {
                                    // chatNotice is keyed by the sender id, so notices are
                                    // grouped per sender.
                                    Notice chatNotice = new Notice();
                                    chatNotice.id = JsonUtils.optString(abc, "uid", "");
                                    chatNotice.targetId = chatNotice.id;
                                    chatNotice.type = 7;
                                    chatNotice.title = chatBean.fromName;
                                    chatNotice.info = chatBean.content;
                                    // Time is read again from the outer json, giving the same
                                    // millisecond value as notice.time.
                                    chatNotice.time = JsonUtils.optLong(json, "time", 0) * 1000;

                                    JSONObject extra = new JSONObject();
                                    extra.put("uid", chatBean.fromUid);
                                    extra.put("userface", chatBean.fromAvatar);
                                    extra.put("username", chatBean.fromName);
                                    chatNotice.extra = extra.toString();

                                    NotificationHelper.getInstance(context).showNotice(chatNotice);
                                }
                                break;
                            }
                        }
                    } while (false);
                } catch (Exception e) {
                }

            }

        } catch (JSONException e) {
            // A missing required outer field ends up here, and no notification is shown.
            e.printStackTrace();
        }
    }

}
