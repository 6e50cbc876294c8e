/*
 * Keeps one row per conversation in t_session, identified by the owning user, the other user and
 * the group flag. Each row holds a short preview, the unread count, a pin flag and the last update
 * time. saveSession is the write path: it looks the conversation up and either inserts it through
 * insertSession or updates the preview and unread count. The other methods delete a conversation,
 * zero its unread count, list a user's conversations pinned first and newest next, and total the
 * unread counts for the user whose ID ParamTable stores under UID. Query failures are swallowed
 * and reported as 0, false or null.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivara.wanfantian.bean.SessionBean;

import java.util.ArrayList;
import java.util.List;

public class SessionTable {

    /**
     * No unique key covers (userid, objuserid, isgroup); the lookup in saveSession is what keeps
     * it to one row. isgroup defaults to 0, so rows inserted without it match only lookups with
     * isGroup 0.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db != null) {
            String sql = "create table if not exists " + "t_session" + " (";
            //自增长ID
            sql = sql + "rid" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
            //用户ID
            sql = sql + "userid INTEGER,";
            //另一用户ID
            sql = sql + "objuserid INTEGER,";
            //另一用户昵称
            sql = sql + "objusernick VARCHAR,";
            //是否置顶
            sql = sql + "istop INTEGER,";
            //未读消息条数
            sql = sql + "msgcount INTEGER,";
            //内容
            sql = sql + "content VARCHAR,";
            //被保存的消息id
            sql = sql + "msgrid LONG,";
            //更新日期
            sql = sql + "updatetime LONG,";
            //另一个用户头像
            sql = sql + "userface VARCHAR,";
            //消息类型
            sql = sql + "msgtype INTEGER,";
            sql = sql + "isgroup INTEGER default(0) ";
            sql += ");";
            db.execSQL(sql);
        }

    }

    /**
     * objUserNick and content are both dereferenced, so they must be non-null. An empty nickname
     * is replaced by the other user's ID as text. Content is cut to its first 15 chars, so a
     * 20-char message keeps 15. updatetime is taken from the current clock rather than
     * s.updateTime, and insert errors are ignored.
     */
    private static void insertSession(Context context, SessionBean s) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();

        String content = s.content;
        String objnick;
        if (s.objUserNick.length() == 0) {
            objnick = s.objUserId + "";
        } else {
            objnick = s.objUserNick;
        }
        content = content.length() > 15 ? content.substring(0, 15) : content;

        values.clear();
        values.put("userid", s.userId);
        values.put("objuserid", s.objUserId);
        values.put("objusernick", objnick);
        values.put("istop", s.isTop);
        values.put("msgcount", s.unreadCount);
        values.put("content", content);

        values.put("msgrid", s.msgRid);
        values.put("updatetime", System.currentTimeMillis());
        values.put("userface", s.userFace);
        values.put("msgtype", s.msgType);
        values.put("isgroup", s.isGroup);

        try {
            db.insert("t_session", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * 更新会话
     * 如果数据库中存在该会话，则更新此会话，反之则插入更新会话
     *
     * @param context
     * @param s
     * @param updateMsgCount 为true时不累加未读条数，新会话的未读条数为0；为false时未读条数加1
     * @return 是否创建了新会话
     */
    public static boolean saveSession(Context context, SessionBean s, boolean updateMsgCount) {
        boolean isNewSession = false;
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        Cursor cursor = null;
        try {
            // The triple of userid, objuserid and isgroup is the conversation's identity, and the
            // same text is reused as the update's where clause.
            String where = " where userid = " + s.userId + " and objuserid = " + s.objUserId + " and isgroup = " +
                    s.isGroup;
            cursor = db.rawQuery("select msgcount from t_session " + where, null);
            if (cursor == null || cursor.getCount() == 0) {
                // Sets the caller's bean in place before inserting, so s.unreadCount reflects the
                // stored count afterwards.
                s.unreadCount = updateMsgCount ? 0 : 1;
                insertSession(context, s);
                isNewSession = true;
            } else {

                // When counting, the update begins "set   msgcount = msgcount + 1,
                // content=?,...", which adds one in SQL without reading the old count. When
                // updateMsgCount is true, the count is left as it was, not reset.
                String addMsgCount = "";
                if (!updateMsgCount) {
                    addMsgCount = String.format("  %s = %s + 1, ", "msgcount", "msgcount");
                }

                String content = s.content;

                //内容最多保留15个字符
                if (content.length() > 15) {
                    content = content.substring(0, 15);
                }


                // Unlike insertSession, this path stores s.updateTime as given and the nickname
                // without the ID fallback, while istop and msgrid keep their stored values. The
                // five ? placeholders bind in the order of the Object array.
                db.execSQL(String.format("update %s set %s %s=?,%s=?,%s =?,%s=?,%s=?%s",
                        "t_session", addMsgCount,
                        "content",
                        "updatetime",
                        "msgtype",
                        "userface",
                        "objusernick"
                        , where),
                        new Object[]{content, s.updateTime, s.msgType, s.userFace, s.objUserNick});

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isNewSession;
    }

    /**
     * 删除会话
     *
     * @return 删除的行数
     */
    public static int deleteSession(Context context, int userId, int objUserId, int isGroup) {
        int result = 0;
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        try {

            // Returns the number of rows removed, or 0 when nothing matched or the delete threw.
            String where = "userid = " + userId + " and objuserid = " + objUserId + " and isgroup = " + isGroup;
            result = db.delete("t_session", where, null);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 重置会话未读消息条数
     *
     * @return 更新的行数
     */
    public static int resetMsgCount(Context context, int userId, int objUserId, int isGroup) {
        int result = 0;
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("msgcount", 0);
            // msgcount > 0 makes the result count only conversations that actually had unread
            // messages, so resetting an already-read conversation returns 0.
            String where = "userid = " + userId + " and objuserid = " + objUserId + " and msgcount > 0 and " +
                    "isgroup" +
                    " = " + isGroup;
            result = db.update("t_session", cv, where, null);
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * Returns null, not an empty list, when the user has no conversations or the query fails. A
     * missing column raised inside cursorToSessions also ends in null.
     */
    public static List getSessions(Context context, int userId) {
        Cursor cursor = null;
        List list = null;
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        try {
            cursor = db.rawQuery("select * from t_session where userid = " + userId + " order by istop desc, " +
                    "updatetime desc", null);
            list = cursorToSessions(cursor);
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Column indexes are resolved once, before the loop, and getColumnIndexOrThrow throws if any
     * of the eleven columns is absent. The loop starts from the cursor's current position, so it
     * expects a fresh cursor.
     */
    private static List cursorToSessions(Cursor cursor) {
        List<SessionBean> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<>();
            final int idxUserId = cursor.getColumnIndexOrThrow("userid");
            final int idxObjuserId = cursor.getColumnIndexOrThrow("objuserid");
            final int idxObjusernick = cursor.getColumnIndexOrThrow("objusernick");
            final int idxIstop = cursor.getColumnIndexOrThrow("istop");
            final int idxMsgCount = cursor.getColumnIndexOrThrow("msgcount");
            final int idxContent = cursor.getColumnIndexOrThrow("content");
            final int idxMsgRid = cursor.getColumnIndexOrThrow("msgrid");
            final int idxUpdatetime = cursor.getColumnIndexOrThrow("updatetime");
            final int idxUserFace = cursor.getColumnIndexOrThrow("userface");
            final int idxMsgType = cursor.getColumnIndexOrThrow("msgtype");
            final int idxisGroup = cursor.getColumnIndexOrThrow("isgroup");

            while (cursor.moveToNext()) {
                SessionBean s = new SessionBean();
                s.userId = cursor.getInt(idxUserId);
                s.objUserId = cursor.getInt(idxObjuserId);
                s.objUserNick = cursor.getString(idxObjusernick);
                s.isTop = cursor.getInt(idxIstop);
                s.unreadCount = cursor.getInt(idxMsgCount);
                s.content = cursor.getString(idxContent);
                s.msgRid = cursor.getLong(idxMsgRid);
                s.updateTime = cursor.getLong(idxUpdatetime);
                s.userFace = cursor.getString(idxUserFace);
                s.msgType = cursor.getInt(idxMsgType);
                s.isGroup = cursor.getInt(idxisGroup);
                list.add(s);
            }
        }
        return list;
    }

    public static int getUnreadCount(Context context) {
        Cursor cursor = null;
        int total = 0;
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        try {
            // Counts only sessions for the user stored under UID; with no stored UID, the sum is
            // over userid 0.
            int uid = ParamTable.getInt(context, ParamTable.ParamKey.UID, 0);
            // An aggregate sum always yields one row, even when the user has no sessions, so the
            // getCount check passes.
            cursor = db.rawQuery("select sum(msgcount) as num from t_session where userid = " + uid, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                total = cursor.getInt(cursor.getColumnIndex("num"));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

}
