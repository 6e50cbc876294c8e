/*
 * Keeps the current user's babies in the SQLite table baby_info, one row per baby, with a row
 * belonging to a user through the uid that ParamTable holds under UID. Every method is static and
 * fetches the shared database from WanfantianDatabase, so no instance or setup call is needed
 * beyond createTable having run when the database was created or upgraded. saveBabyList replaces a
 * user's whole set of babies. saveBaby inserts one baby or updates it in place. getBabyList reads
 * them back, and two delete methods remove one baby or all of them. Errors are caught inside each
 * method and never reach the caller.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivara.wanfantian.bean.BabyInfo;

import java.util.ArrayList;
import java.util.List;

public class BabyInfoDao {
    //表名
    private static final String TABLE_NAME = "baby_info";
    //主键自增
    private static final String COLUMN_AUTO = "autoid";
    //用戶id
    static final String COLUMN_USER_ID = "uid";
    //宝宝ID
    static final String COLUMN_BABY_ID = "babyid";
    //宝宝性别
    private static final String COLUMN_SEX = "babysex";
    //宝宝姓名
    private static final String COLUMN_NAME = "babyname";
    //宝宝生日
    private static final String COLUMN_BIRTH = "babybirth";
    //备注
    private static final String COLUMN_REMARK = "remark";
    //记录修改时间
    private static final String COLUMN_MODIFY_TIME = "modifytime";

    /**
     * The open helper calls this from onCreate and again from onUpgrade for databases at version 3
     * or lower. Because of "if not exists", it does nothing when the table is already there.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db != null) {
            // autoid is the only key and there is no unique constraint on uid plus babyid. One row
            // per baby is kept only because saveBaby looks the baby up before writing and
            // saveBabyList clears the user's rows first.
            final String sql = String.format(
                    "create table if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s VARCHAR,%s  VARCHAR,%s INTEGER,%s  VARCHAR,%s  LONG,%s  VARCHAR,%s  LONG);",
                    TABLE_NAME, COLUMN_AUTO, COLUMN_USER_ID, COLUMN_BABY_ID, COLUMN_SEX, COLUMN_NAME, COLUMN_BIRTH, COLUMN_REMARK, COLUMN_MODIFY_TIME);
            db.execSQL(sql);
        }
    }

    /**
     * 删除用户下的所有宝贝
     */
    public static void deleteAllBabies(Context context) {
        final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db != null) {
            try {
                // When no UID is stored the default "" is used, so only rows saved with an empty
                // uid match and are deleted.
                String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "");
                final String sql = String.format("delete from %s where %s=?",
                        TABLE_NAME, COLUMN_USER_ID);
                // Exceptions are swallowed and nothing is returned, so a caller cannot tell
                // whether any rows were removed.
                db.execSQL(sql, new Object[]{uid});
            } catch (Exception e) {
            }
        }
    }

    /**
     * 删除指定用户下的指定宝贝
     *
     * @param bean    需要删除的宝贝
     * @return 始终为 -1
     */
    public static long deleteBaby(Context context, BabyInfo bean) {
        final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db != null && bean != null) {
            try {
                String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "");
                final String sql = String.format("delete from %s where %s=? and %s = ?",
                        TABLE_NAME, COLUMN_USER_ID, COLUMN_BABY_ID);
                // The match needs both the current uid and the baby id, so a row with the same
                // baby id under another user stays.
                db.execSQL(sql, new Object[]{uid, bean.babyId});
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * 保存用户的宝贝列表，先删除该用户原有的宝贝
     */
    public static void saveBabyList(Context context, List<BabyInfo> list) {
        // A null or empty list returns at once without deleting anything, so the user's existing
        // babies are kept rather than cleared.
        if (list != null && list.size() != 0) {
            //删除之前的数据
            deleteAllBabies(context);
            final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
            if (db != null) {
                // The inserts are grouped in one transaction. If any exception skips
                // setTransactionSuccessful, endTransaction rolls back every insert of this batch.
                db.beginTransaction();
                try {
                    String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "");
                    int count = list.size();
                    // The time is taken once, so every row of one batch gets the same modifytime.
                    long modifyTime = System.currentTimeMillis();
                    for (int i = 0; i < count; i++) {
                        ContentValues values = new ContentValues();
                        BabyInfo bean = list.get(i);
                        values.put(COLUMN_USER_ID, uid);
                        values.put(COLUMN_BABY_ID, bean.babyId);
                        values.put(COLUMN_SEX, bean.sex);
                        values.put(COLUMN_NAME, bean.name);
                        // The avatar is stored in the remark column, and getBabyList reads it back
                        // from there into avatar.
                        values.put(COLUMN_REMARK, bean.avatar);
                        values.put(COLUMN_BIRTH, bean.birth);
                        values.put(COLUMN_MODIFY_TIME, modifyTime);
                        db.insert(TABLE_NAME, null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 获取所有宝贝
     *
     * @return 没有记录时返回 null
     */
    public static List<BabyInfo> getBabyList(Context context) {
        String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "");
        final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        List<BabyInfo> list = null;
        // An empty uid skips the query, so the method returns null.
        if (db != null && !TextUtils.isEmpty(uid)) {
            Cursor cursor = null;
            try {
                final String sql = String.format("select * from %s where %s = ?",
                        TABLE_NAME, COLUMN_USER_ID);
                cursor = db.rawQuery(sql, new String[]{uid});
                // The result is null when no rows match. Otherwise it holds the rows in the order
                // SQLite returns them, since the query has no ORDER BY.
                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        BabyInfo bean = new BabyInfo();
                        bean.sex = cursor.getInt(cursor.getColumnIndex(COLUMN_SEX));
                        bean.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                        bean.babyId = cursor.getString(cursor.getColumnIndex(COLUMN_BABY_ID));
                        bean.birth = cursor.getLong(cursor.getColumnIndex((COLUMN_BIRTH)));
                        bean.avatar = cursor.getString(cursor.getColumnIndex(COLUMN_REMARK));
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                // The list is created before the loop. An exception partway through still returns
                // the babies read up to that point.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Inserts or updates one baby of the current user. The result is the new row id after an
     * insert, or the number of rows changed after an update. It is -1 when bean is null, the uid
     * is empty, the database is null or an exception occurs.
     */
    public static long saveBaby(Context context, BabyInfo bean) {
        long result = -1;
        if (bean != null) {
            String uid = ParamTable.getString(context, ParamTable.ParamKey.UID, "");
            final SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
            if (db != null && !TextUtils.isEmpty(uid)) {
                Cursor cursor = null;
                try {
                    final String sql = String.format("select %s from %s where %s = ? and %s = ?",
                            COLUMN_BABY_ID, TABLE_NAME, COLUMN_USER_ID, COLUMN_BABY_ID);
                    cursor = db.rawQuery(sql, new String[]{uid, String.valueOf(bean.babyId)});
                    ContentValues values = new ContentValues();
                    // A matching uid and baby id means the baby is already stored, so its fields
                    // are updated. Otherwise a new row is inserted with uid and baby id set.
                    if (cursor != null && cursor.getCount() > 0) {
                        values.put(COLUMN_SEX, bean.sex);
                        values.put(COLUMN_NAME, bean.name);
                        values.put(COLUMN_REMARK, bean.avatar);
                        values.put(COLUMN_BIRTH, bean.birth);
                        values.put(COLUMN_MODIFY_TIME, System.currentTimeMillis());
                        String whereClause = String.format("%s=? and %s=?", COLUMN_USER_ID, COLUMN_BABY_ID);
                        // Only sex, name, avatar, birth and modifytime change here. uid and babyid
                        // stay as they are because they form the match.
                        result = db.update(TABLE_NAME, values, whereClause, new String[]{
                                uid,
                                bean.babyId
                        });
                    } else {
                        values.put(COLUMN_USER_ID, uid);
                        values.put(COLUMN_BABY_ID, bean.babyId);
                        values.put(COLUMN_SEX, bean.sex);
                        values.put(COLUMN_NAME, bean.name);
                        values.put(COLUMN_REMARK, bean.avatar);
                        values.put(COLUMN_BIRTH, bean.birth);
                        values.put(COLUMN_MODIFY_TIME, System.currentTimeMillis());
                        // insert returns the new row id, or -1 if SQLite rejects the row.
                        result = db.insert(TABLE_NAME, null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

}
