/*
 * Stores chat messages in the SQLite table chatInfo, keyed by an autoincrement message id that
 * both identifies a message and orders the history. insertMessage writes a ChatBean and stores the
 * new id back into that bean, which updateMessageStatus later uses to change only the status.
 * getChatHistory pages backwards through the conversation between the current user and one other
 * user, and readMessages turns each cursor row into a ChatBean. Every method is static and uses
 * the shared database from WanfantianDatabase. Exceptions are swallowed, and failure shows up as
 * -1 or null.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivara.wanfantian.bean.ChatBean;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDao {
    //表名
    private static final String TABLE_NAME = "chatInfo";
    //消息ID
    private static String COLUMN_MSG_ID = "msgrid";
    //用戶id
    static final String COLUMN_USER_ID = "uid";
    //消息类型
    private static final String COLUMN_MSG_TYPE = "msgtype";
    //消息内容
    private static final String COLUMN_CONTENT = "msgcontent";
    //消息状态
    private static final String COLUMN_STATUS = "msgstatus";
    //消息已读状态
    private static final String COLUMN_READ_STATUS = "msgreadstate";
    //发送方ID
    private static final String COLUMN_SEND_UID = "senduid";
    //发送方头像
    private static final String COLUMN_SEND_USER_FACE = "senduserface";
    //发送方昵称
    private static final String COLUMN_SEND_USER_NAME = "sendusername";
    //接收方ID
    private static final String COLUMN_RECEIVE_ID = "receiveid";
    //接收方头像
    private static final String COLUMN_RECEIVE_USER_FACE = "receiveuserface";
    //接收方昵称
    private static final String COLUMN_RECEIVE_USER_NAME = "receiveusername";
    //消息写入表的时间
    private static final String COLUMN_WRITE_TIME = "writetime";
    //预留1
    private static final String COLUMN_RESERVE_1 = "reserve1";
    //预留2
    private static final String COLUMN_RESERVE_2 = "reserve2";
    //预留3
    private static final String COLUMN_RESERVE_3 = "reserve3";
    //预留4
    private static final String COLUMN_RESERVE_4 = "reserve4";
    //预留5
    private static final String COLUMN_RESERVE_5 = "reserve5";

    /**
     * 创建记录聊天的表
     */
    public static void createTable(SQLiteDatabase db) {
        // The open helper calls this from onCreate and from onUpgrade for databases at version 5
        // or lower, and "if not exists" makes a repeat call harmless.
        if (db != null) {
            // The column names passed below must line up one-for-one with the %s placeholders
            // after the table name. Adding a column means adding both a placeholder and an
            // argument in the same position.
            final String sql = String.format(
                    "create table if not exists %s (" +
                            "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "%s LONG," +
                            "%s INTEGER," +
                            "%s  VARCHAR," +
                            "%s INTEGER," +
                            "%s INTEGER," +
                            "%s LONG," +
                            "%s VARCHAR," +
                            "%s VARCHAR," +
                            "%s LONG," +
                            "%s VARCHAR," +
                            "%s VARCHAR," +
                            "%s VARCHAR," +
                            "%s LONG," +
                            "%s VARCHAR," +
                            "%s VARCHAR," +
                            "%s VARCHAR," +
                            "%s VARCHAR);",
                    TABLE_NAME,
                    COLUMN_MSG_ID,COLUMN_USER_ID, COLUMN_MSG_TYPE, COLUMN_CONTENT, COLUMN_STATUS, COLUMN_READ_STATUS,
                    COLUMN_SEND_UID, COLUMN_SEND_USER_FACE, COLUMN_SEND_USER_NAME,
                    COLUMN_RECEIVE_ID, COLUMN_RECEIVE_USER_FACE, COLUMN_RECEIVE_USER_NAME,
                    COLUMN_WRITE_TIME, COLUMN_RESERVE_1, COLUMN_RESERVE_2, COLUMN_RESERVE_3, COLUMN_RESERVE_4, COLUMN_RESERVE_5);
            db.execSQL(sql);
        }
    }

    /**
     * 插入消息
     *
     * @return 新记录的消息ID，失败时为 -1
     */
    public static synchronized long insertMessage(Context context, ChatBean bean) {
        long result = -1;
        final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        // With a null database or bean the method returns -1 and leaves the bean untouched.
        if (db != null && bean != null) {
            try {
                ContentValues values = new ContentValues();
                // msgrid is left out so that SQLite assigns the next id itself.
                values.put(COLUMN_USER_ID, bean.uid);
                values.put(COLUMN_MSG_TYPE, bean.msgType);
                values.put(COLUMN_CONTENT, bean.content);
                values.put(COLUMN_STATUS, bean.status);
                values.put(COLUMN_READ_STATUS, bean.readState);
                values.put(COLUMN_SEND_UID, bean.fromUid);
                values.put(COLUMN_SEND_USER_FACE, bean.fromAvatar);
                values.put(COLUMN_SEND_USER_NAME, bean.fromName);
                values.put(COLUMN_RECEIVE_ID, bean.toUid);
                values.put(COLUMN_RECEIVE_USER_FACE, bean.receiveUserFace);
                values.put(COLUMN_RECEIVE_USER_NAME, bean.receiveUserName);
                values.put(COLUMN_WRITE_TIME, bean.time);
                values.put(COLUMN_RESERVE_1, bean.reserve1);
                values.put(COLUMN_RESERVE_2, bean.reserve2);
                values.put(COLUMN_RESERVE_3, bean.reserve3);
                values.put(COLUMN_RESERVE_4, bean.reserve4);
                values.put(COLUMN_RESERVE_5, bean.reserve5);
                // Because msgrid is an INTEGER PRIMARY KEY, the row id that insert returns is the
                // new message id. It is -1 if the insert fails.
                result = db.insert(TABLE_NAME, null, values);
                // The bean now carries its database id, which updateMessageStatus needs to find
                // the row again.
                bean.msgId = result;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 更新消息的状态
     *
     * @return 更新的行数，失败时为 -1
     */
    public static long updateMessageStatus(Context context, ChatBean bean) {
        // update returns the number of rows changed: 1 for a stored message and 0 when no row has
        // that msgId. -1 remains only for a null database or bean, or an exception.
        long result = -1;
        final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db != null && bean != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_STATUS, bean.status);
                // Only the status column is rewritten, matched by message id alone without
                // checking uid.
                final String whereClause = String.format("%s=?", COLUMN_MSG_ID);
                result = db.update(TABLE_NAME, values, whereClause, new String[]{
                        String.valueOf(bean.msgId)
                });
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 读取当前用户与对方之间的聊天记录，按消息ID升序返回
     *
     * @param uid      当前用户
     * @param senderId 对方
     * @param msgId    消息ID（为0时从最新的消息开始往前读取，>0时读取小于该消息id的消息）
     * @param limit    读取的消息数量
     * @return 没有记录时返回 null
     */
    public static List<ChatBean> getChatHistory(Context context, int uid, int senderId, long msgId, int limit) {
        List<ChatBean> list = null;
        final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        // Turning 0 into Long.MAX_VALUE makes the "msgrid < msgId" test admit every row, so the
        // first page starts from the newest message.
        if (msgId == 0) {
            msgId = Long.MAX_VALUE;
        }
        if (db != null) {
            Cursor cursor = null;
            try {

                // The numbers are formatted directly into the SQL. The two bracketed pairs take
                // messages in both directions between uid and senderId, and only rows stored under
                // this uid are considered.
                String whereClause =
                        String.format(" where %s=%s and %s<%s and ((%s=%s and %s=%s) or (%s=%s and %s=%s)) ",
                                COLUMN_USER_ID, uid,
                                COLUMN_MSG_ID, msgId,
                                COLUMN_RECEIVE_ID, uid, COLUMN_SEND_UID, senderId,
                                COLUMN_SEND_UID, uid, COLUMN_RECEIVE_ID, senderId);
                // The inner query takes the newest "limit" rows below the bound and the outer
                // query puts them back in ascending order. With ids 1 to 10 and limit 3, a call
                // with msgId 0 returns 8, 9, 10. Passing 8 next returns 5, 6, 7. In SQLite a limit
                // of 0 yields no rows and a negative limit means no upper bound.
                String sql = String.format("select * from (select * from %s " +
                                " %s order by %s desc limit " + limit + ") order by %s",
                        TABLE_NAME, whereClause, COLUMN_MSG_ID, COLUMN_MSG_ID);
                // No selection arguments are bound because every value is already in the SQL text.
                cursor = db.rawQuery(sql, null);
                // The list stays null when nothing matches, or when the query or readMessages
                // throws, because the assignment never completes.
                if (cursor != null && cursor.getCount() > 0) {
                    list = readMessages(cursor);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Resolves each column index once before the loop. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing, and getChatHistory catches it. Reading
     * starts at the cursor's current position, which is before the first row on a fresh cursor, so
     * every row is read.
     */
    private static List<ChatBean> readMessages(Cursor cursor) {
        List<ChatBean> list = new ArrayList<>();
        final int userIdIndex = cursor.getColumnIndexOrThrow(COLUMN_USER_ID);
        final int idIndex = cursor.getColumnIndexOrThrow(COLUMN_MSG_ID);
        final int msgTypeIndex = cursor.getColumnIndexOrThrow(COLUMN_MSG_TYPE);
        final int contentIndex = cursor.getColumnIndexOrThrow(COLUMN_CONTENT);
        final int statusIndex = cursor.getColumnIndexOrThrow(COLUMN_STATUS);
        final int readStateIndex = cursor.getColumnIndexOrThrow(COLUMN_READ_STATUS);
        final int sendUidIndex = cursor.getColumnIndexOrThrow(COLUMN_SEND_UID);
        final int sendUserFaceIndex = cursor.getColumnIndexOrThrow(COLUMN_SEND_USER_FACE);
        final int sendUserNameIndex = cursor.getColumnIndexOrThrow(COLUMN_SEND_USER_NAME);
        final int receiveIdIndex = cursor.getColumnIndexOrThrow(COLUMN_RECEIVE_ID);
        final int receiveUserFaceIndex = cursor.getColumnIndexOrThrow(COLUMN_RECEIVE_USER_FACE);
        final int receiveUserNameIndex = cursor.getColumnIndexOrThrow(COLUMN_RECEIVE_USER_NAME);
        final int writeTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_WRITE_TIME);
        final int reserve1Index = cursor.getColumnIndexOrThrow(COLUMN_RESERVE_1);
        final int reserve2Index = cursor.getColumnIndexOrThrow(COLUMN_RESERVE_2);
        final int reserve3Index = cursor.getColumnIndexOrThrow(COLUMN_RESERVE_3);
        final int reserve4Index = cursor.getColumnIndexOrThrow(COLUMN_RESERVE_4);
        final int reserve5Index = cursor.getColumnIndexOrThrow(COLUMN_RESERVE_5);
        while (cursor.moveToNext()) {
            ChatBean bean = new ChatBean();
            // uid is read as an int while the sender and receiver ids are read as longs, which
            // matches the ChatBean fields they fill.
            bean.uid = cursor.getInt(userIdIndex);
            bean.msgId = cursor.getLong(idIndex);
            bean.msgType = cursor.getInt(msgTypeIndex);
            bean.content = cursor.getString(contentIndex);
            bean.status = cursor.getInt(statusIndex);
            bean.readState = cursor.getInt(readStateIndex);
            bean.fromUid = cursor.getLong(sendUidIndex);
            bean.fromAvatar = cursor.getString(sendUserFaceIndex);
            bean.fromName = cursor.getString(sendUserNameIndex);
            bean.toUid = cursor.getLong(receiveIdIndex);
            bean.receiveUserFace = cursor.getString(receiveUserFaceIndex);
            bean.receiveUserName = cursor.getString(receiveUserNameIndex);
            bean.time = cursor.getLong(writeTimeIndex);
            bean.reserve1 = cursor.getString(reserve1Index);
            bean.reserve2 = cursor.getString(reserve2Index);
            bean.reserve3 = cursor.getString(reserve3Index);
            bean.reserve4 = cursor.getString(reserve4Index);
            bean.reserve5 = cursor.getString(reserve5Index);
            list.add(bean);
        }
        // The returned list is never null. It can be empty only if the cursor has no rows, which
        // getChatHistory excludes by checking the count first.
        return list;
    }

}
