/*
 * Stores app-wide settings as name/value text rows in the system_param table and puts an in-memory
 * map in front of them. Reads check the map first, fall back to a query, and fill the map on a
 * hit. Writes update an existing row or insert a new one, and refresh the map only when the
 * database reports success. Typed getters and putters convert through getString and putString, and
 * enum keys become stored names through paramKey. Every member that touches the map synchronizes
 * on the class, so reads and writes through this class run one at a time.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 系统参数表
 */
public class ParamTable {

    /**
     * paramname has no unique constraint; putString keeps one row per name by checking for an
     * existing row before it inserts.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db != null) {
            String sql = String.format("create table if not exists %s (" +
                            "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "%s VARCHAR," +
                            "%s  VARCHAR" +
                            ");",
                    "system_param",
                    "autoid",
                    "paramname",
                    "paramvalue");
            db.execSQL(sql);
        }
    }

    /**
     * Maps stored parameter names (the 'param<n>' form for enum keys) to the last value read or
     * written. It is shared by every caller in the process, and entries are dropped by clearCache
     * or removeValues.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Returns null both when the key is absent and when null was cached, so callers treat either
     * case as a miss.
     */
    private synchronized static String getCachedValue(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        return null;
    }

    public synchronized static void clearCache() {
        cache.clear();
    }

    /**
     * A cache hit returns at once, even over defVal. On a miss, the first matching row's value is
     * returned and cached. With no row, no database or any query error, defVal comes back and
     * nothing is cached.
     */
    public synchronized static String getString(Context c, String key, String defVal) {
        String result = defVal;
        String cacheValue = getCachedValue(key);
        if (cacheValue != null) {
            return cacheValue;
        }

        SQLiteDatabase db = WanfantianDatabase.getInstance(c).getDatabase();
        if (db == null) {
            return defVal;
        }
        Cursor cursor = null;
        try {
            String sql = String.format("select %s from %s where %s = ?",
                    "paramvalue",
                    "system_param",
                    "paramname");
            cursor = db.rawQuery(sql, new String[]{key});
            if (cursor != null && cursor.getCount() > 0) {
                // getCount() > 0 guarantees this move lands on the first row; any later rows with
                // the same name are ignored.
                cursor.moveToNext();
                result = cursor.getString(cursor.getColumnIndex("paramvalue"));
                if (cache.containsKey(key)) {
                    cache.remove(key);
                }
                cache.put(key, result);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Enum keys are read under the name built by paramKey, so UID is looked up as 'param0'.
     */
    public synchronized static String getString(Context context, ParamKey paramKey, String defVal) {
        return getString(context, paramKey(paramKey), defVal);
    }


    /**
     * Passes null as the default so that a missing value can be told apart from a stored one. A
     * stored '12' yields 12, while text that fails to parse, such as 'abc', yields defVal.
     */
    public synchronized static int getInt(Context context, ParamKey paramKey, int defVal) {
        String sVal = getString(context, paramKey, null);
        int result = defVal;
        if (sVal != null) {
            try {
                result = Integer.parseInt(sVal);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public synchronized static long getLong(Context context, ParamKey paramKey, long defVal) {
        String sVal = getString(context, paramKey, null);
        long result = defVal;
        if (sVal != null) {
            try {
                result = Long.parseLong(sVal);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public synchronized static double getDouble(Context context, ParamKey paramKey, double defVal) {
        String sVal = getString(context, paramKey, null);
        double result = defVal;
        if (sVal != null) {
            try {
                result = Double.parseDouble(sVal);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Boolean.parseBoolean does not throw: 'true' in any letter case gives true, and any other
     * stored text, such as '1', gives false. defVal is used only when no value is found.
     */
    public synchronized static boolean getBoolean(Context context, ParamKey paramKey, boolean defVal) {
        String sVal = getString(context, paramKey, null);
        boolean result = defVal;
        if (sVal != null) {
            try {
                result = Boolean.parseBoolean(sVal);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public synchronized static boolean getBoolean(Context context, String paramName, boolean defVal) {
        String sVal = getString(context, paramName, null);
        boolean result = defVal;
        if (sVal != null) {
            try {
                result = Boolean.parseBoolean(sVal);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Builds one delete with an or-clause per key; for example, UID and sex give "delete from
     * system_param where paramname = 'param0' or paramname = 'param6'". Cache entries are dropped
     * while the statement is built, before it runs, and a failed delete is ignored.
     */
    public synchronized static void removeValues(Context context, ParamKey... paramKey) {
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db == null) {
            return;
        }

        if (paramKey == null || paramKey.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("delete from %s where", "system_param"));
        for (int i = 0; i < paramKey.length; i++) {
            if (i != paramKey.length - 1) {
                sb.append(String.format(" %s = '%s' or", "paramname", paramKey(paramKey[i])));
            } else {
                sb.append(String.format(" %s = '%s'", "paramname", paramKey(paramKey[i])));
            }
            if (cache.containsKey(paramKey(paramKey[i]))) {
                cache.remove(paramKey(paramKey[i]));
            }
        }
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the row count from update or the new row id from insert. It returns -1 when the key
     * or value is null, the value is empty, the database is missing or the insert fails. Empty
     * strings are never stored, so removeValues is the way to clear a value. The cache is
     * refreshed only when the result is positive.
     */
    public synchronized static long putString(Context context, String key, String value) {
        long result = -1;

        if (key == null || value == null || TextUtils.isEmpty(value)) {
            return result;
        }
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            String sql = String.format("select %s from %s where %s = ?",
                    "paramvalue",
                    "system_param",
                    "paramname");

            cursor = db.rawQuery(sql, new String[]{key});

            // If several rows share the name, update rewrites all of them.
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("paramvalue", value);
                result = db.update("system_param", cv, String.format("%s=?", "paramname"), new String[]{key});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("paramname", key);
                cv.put("paramvalue", value);
                result = db.insert("system_param", null, cv);
            }

            if (result > 0) {
                if (cache.containsKey(key)) {
                    cache.remove(key);
                }
                cache.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized static long putString(Context context, ParamKey paramKey, String value) {
        return putString(context, paramKey(paramKey), value);
    }

    /**
     * Numbers and booleans are stored as their decimal or 'true'/'false' text, which the matching
     * getters parse back.
     */
    public synchronized static long putInt(Context context, ParamKey paramKey, int value) {
        return putString(context, paramKey, String.valueOf(value));
    }

    public synchronized static long putLong(Context context, ParamKey paramKey, long value) {
        return putString(context, paramKey, String.valueOf(value));
    }

    public synchronized static long putBoolean(Context context, ParamKey paramKey, boolean value) {
        return putString(context, paramKey, String.valueOf(value));
    }

    public synchronized static long putBoolean(Context context, String paramKey, boolean value) {
        return putString(context, paramKey, String.valueOf(value));
    }

    /**
     * The stored name comes from the constant's position; for example, ChooseAgeIndex becomes
     * 'param1'. Inserting, removing or reordering constants shifts these names, so existing rows
     * would be read under other keys.
     */
    private synchronized static String paramKey(ParamKey paramKey) {
        return String.format("param%d", paramKey.ordinal());
    }

    /**
     * 参数key
     */
    public enum ParamKey {
        UID,//用户ID
        ChooseAgeIndex,//选择月龄
        defaultSearch,
        islogin,
        username,
        uphone,
        sex, // 性别
        ubirthday,  // 生日
        access_token,
        avatar,
        IsLocalLogin,
        latitude, // 纬度
        lontitude,// 经度
        versionCode,
        shop_id, // 素材商家ID
        shop_name, // 素材商家名称
        organizer_id, // 线下体验活动组织者的ID
        organizer_name, // 线下体验活动组织者的名称
        isShowCheckDialog,
        baby_flag,
        LastUploadAlias,//最后一次上传的别名
        LastUploadCid,// 最后一次上传的cid
        LastOpenTime, //最后打开程序的时间
        isShowAlarm, //自动提醒
        city,//城市
        citycode,//城市编码
        bootImgFileName, //开机图
        bootImgEndTime,
        bootImgUrl,
        userSign,   // 个性签名
        post_num,   // 发帖数
        c_num,      // 回复数
        share_word; // 分享文字

    }
}
