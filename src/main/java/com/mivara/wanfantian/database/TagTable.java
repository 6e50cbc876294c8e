/*
 * Keeps a list of TagInfo records in the tag_info table as a whole-list snapshot. saveTags wipes
 * the table and writes the new list inside one transaction, and getTags reads every row back into
 * TagInfo objects. clearTags empties the table on its own.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivara.wanfantian.bean.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagTable {

    /**
     * The tagimg column holds TagInfo.coin, and getTags maps it back into the same field.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db != null) {
            String sql = String.format("create table if not exists %s (" +
                            "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "%s VARCHAR," +
                            "%s  VARCHAR," +
                            "%s VARCHAR," +
                            "%s VARCHAR," +
                            "%s INTEGER" +
                            ");",
                    "tag_info",
                    "autoid",
                    "tagname",
                    "tagimg",
                    "tagcover",
                    "tagdescription",
                    "tagid");
            db.execSQL(sql);
        }
    }

    public synchronized static void clearTags(Context context) {
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db != null) {
            try {
                String sql = String.format("delete from %s", "tag_info");
                db.execSQL(sql);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or empty list returns before clearing, so the stored tags stay as they were. Every
     * element must be a TagInfo or the cast throws. Any exception skips setTransactionSuccessful,
     * so endTransaction rolls back the work and the old tags remain.
     */
    public static void saveTags(Context context, List tags) {
        if (context == null || tags == null || tags.size() == 0) {
            return;
        }
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();
            // Clearing first leaves the table holding exactly this list once the transaction
            // commits.
            clearTags(context);
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                ContentValues cv = new ContentValues();
                TagInfo info = (TagInfo) tags.get(i);
                cv.put("tagname", info.name);
                cv.put("tagimg", info.coin);
                cv.put("tagcover", info.cover);
                cv.put("tagdescription", info.description);
                cv.put("tagid", info.id);
                db.insert("tag_info", null, cv);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Rows come back in no specified order because the query has no order by clause. Null is
     * returned for an empty table, a missing database or any read error.
     */
    public static List getTags(Context context) {
        List<TagInfo> list = null;
        SQLiteDatabase db = WanfantianDatabase.getInstance(context).getDatabase();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;

        try {
            String sql = String.format("select * from %s", "tag_info");

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<TagInfo>();
                while (cursor.moveToNext()) {
                    TagInfo info = new TagInfo();
                    info.name = cursor.getString(cursor.getColumnIndex("tagname"));
                    info.coin = cursor.getString(cursor.getColumnIndex("tagimg"));
                    info.cover = cursor.getString(cursor.getColumnIndex("tagcover"));
                    info.description = cursor.getString(cursor.getColumnIndex("tagdescription"));
                    info.id = cursor.getInt(cursor.getColumnIndex("tagid"));
                    list.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
