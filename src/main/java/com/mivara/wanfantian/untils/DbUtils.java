/*
 * Declares a CacheRecord value type with content, type, status and timestamp fields, plus static
 * createTable, reset and queryRecords entry points. As shown, queryRecords returns null on every
 * call, so callers must handle a null list.
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库操作类
 * 
 */
public class DbUtils
{
    public static class CacheRecord
    {
        public String content = "";

        public int type = 0;

        public int status = 0;

        public long timestamp;
    }

    public static void createTable(SQLiteDatabase db)
    {
    }

    public static void reset(Context ctx)
    {
    }

    public static List<CacheRecord> queryRecords(Context ctx, int type, int status)
    {
        return null;
    }
}
