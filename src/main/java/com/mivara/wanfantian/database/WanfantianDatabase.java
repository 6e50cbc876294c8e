package com.mivara.wanfantian.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivara.wanfantian.untils.DbUtils;

public class WanfantianDatabase {
    private static WanfantianDatabase instance;
    private SQLiteDatabase database;

    private WanfantianDatabase(Context context) {
        // Version 6; raising it triggers onUpgrade, which must get a matching oldVersion branch
        // for any new table.
        final WanfantianOpenHelper helper = new WanfantianOpenHelper(context, "wanfantian", 6);
        database = helper.getWritableDatabase();
    }

    /**
     * Not synchronized, so two threads calling this first at once can each open a helper; the
     * first Context given is kept for the life of the process.
     */
    public static WanfantianDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WanfantianDatabase(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    class WanfantianOpenHelper extends SQLiteOpenHelper {

        /**
         * Create a helper object to create, open, and/or manage a database.
         * The database is not actually
         * created or opened until one of {@link #getWritableDatabase} or
         * {@link #getReadableDatabase} is called.
         *
         * @param context to use to open or create the database
         * @param name    of the database file
         * @param version number of the database
         */
        public WanfantianOpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            OrderTypeDao.createOrderTypeTable(db);
            DbUtils.createTable(db);
            ParamTable.createTable(db);
            BabyInfoDao.createTable(db);
            SearchHistoryDao.createSearchHistoryTable(db);
            TagTable.createTable(db);
            ChatMessageDao.createTable(db);
            SessionTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each branch uses <= rather than ranges, so an old install runs every later step too:
            // from version 2 all four blocks run. This relies on every createTable being "if not
            // exists".
            if (newVersion > oldVersion) {
                if (oldVersion <= 2) {
                    OrderTypeDao.createOrderTypeTable(db);
                }
                if (oldVersion <= 3) {
                    ParamTable.createTable(db);
                    BabyInfoDao.createTable(db);
                }
                if (oldVersion <= 4) {
                    SearchHistoryDao.createSearchHistoryTable(db);
                    TagTable.createTable(db);
                }

                if (oldVersion <= 5) {
                    ChatMessageDao.createTable(db);
                    SessionTable.createTable(db);
                }
            }
        }
    }
}
