/*
 * Keeps a bounded list of recent search texts in search_history, where the autoincrement autoid
 * records insertion order. addSearchHistory removes a duplicate and trims rows before inserting,
 * and getSearchHistory returns entries newest first.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    public static void createSearchHistoryTable(SQLiteDatabase db) {
        if (db != null) {
            String sql = String.format("create table if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s VARCHAR);",
                    "search_history",
                    "autoid",
                    "history");
            db.execSQL(sql);
        }
    }
    /**
     * Deletes every row. Any exception is swallowed, and the method is synchronized on the class.
     */
    public static synchronized void clearSearchHistory(Context context) {
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        try {
            if (db != null) {
                db.execSQL(String.format("delete from %s", "search_history"));
            }
        } catch (Exception e) {

        }
    }

    public static List getSearchHistory(Context context, int maxNum) {
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        List data = new ArrayList();
        // A higher autoid means the entry was added later, so descending order gives the newest
        // first, and maxNum caps how many are returned.
        Cursor cursor = db.rawQuery(String.format("select %s from %s order by %s desc limit %d ",
                "history",
                "search_history",
                "autoid", maxNum), null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    data.add(cursor.getString(cursor.getColumnIndex("history")));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    public static void addSearchHistory(Context context, String text, int maxNum) {
        ContentValues values = new ContentValues();
        values.put("history", text);
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        // Removing the same text first moves a repeated search to the newest position instead of
        // storing it twice.
        db.delete("search_history", "history=?", new String[]{text});
        Cursor cursor = db.rawQuery("select * from search_history", null);
        try {
            // Removes the oldest entries until there is room for one more below maxNum.
            if (cursor != null && cursor.getCount() >= maxNum) {//达到上限时删除最早的一条
                // With maxNum 10 and 12 rows, excess is 3, which leaves 9 rows, and the insert
                // brings the total to 10. Column 0 is autoid, the first column of select *.
                int excess = cursor.getCount() - maxNum + 1;
                while (excess-- > 0 && cursor.moveToNext()) {
                    db.delete("search_history", "autoid=?", new String[]{cursor.getString(0)});
                }
            }
            db.insert("search_history", null, values);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
