/*
 * Stores the order options of an activity in the local ordertype table and counts how many
 * still-available options match each requested join way, time slot and venue. saveOrderTypes
 * replaces all of an activity's rows at once. queryStatistics reads them back with one SQL
 * statement: an inner select turns each requested way, slot or venue into a 0/1 column, and an
 * outer select sums those columns. Time slots are stored and matched as the text start-end, so the
 * writer and the reader must format them the same way. The table from createOrderTypeTable must
 * exist before either method runs.
 */
package com.mivara.wanfantian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivara.wanfantian.bean.ConfirmItemBean;
import com.mivara.wanfantian.bean.GameOrder;
import com.mivara.wanfantian.bean.JoinWay;
import com.mivara.wanfantian.bean.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class OrderTypeDao {
    /**
     * Can be called repeatedly without error because of if not exists, and a null db is skipped.
     * price, money and discount are stored as doubles, and num holds the remaining quantity as an
     * integer.
     */
    public static void createOrderTypeTable(SQLiteDatabase db) {
        if (db != null) {
            String sql = String.format("create table if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s VARCHAR,%s  VARCHAR,%s VARCHAR,%s VARCHAR,%s DOUBLE,%s double,%s double,%s VARCHAR,%s INTEGER);",
                    "ordertype",
                    "autoid",
                    "activityid",
                    "orderid",
                    "way",
                    "outdate",
                    "price",
                    "money",
                    "discount",
                    "shop_id",
                    "num");
            db.execSQL(sql);
        }
    }

    /**
     * Replaces every stored option of activity_id with the given list, and each element must be a
     * GameOrder or the cast throws. A null database, a null id, or a null or empty list leaves the
     * table untouched, so an empty list never clears an activity's rows.
     */
    public static void saveOrderTypes(Context context, String activity_id,
                                      List orders) {
        SQLiteDatabase db = WanfantianDatabase.getInstance(context)
                .getDatabase();
        if (db != null && activity_id != null && orders != null
                && orders.size() != 0) {
            // The delete and all inserts share one transaction. If any step throws, endTransaction
            // runs without setTransactionSuccessful, everything is rolled back, and the previous
            // rows remain.
            db.beginTransaction();
            try {
                db.delete("ordertype", "activityid=?",
                        new String[]{activity_id});
                final int len = orders.size();
                for (int i = 0; i < len; i++) {
                    GameOrder order = (GameOrder) orders.get(i);
                    ContentValues values = new ContentValues();
                    values.put("activityid", activity_id);
                    values.put("orderid", order.orderId);
                    values.put("way", order.way);
                    // Written as start-end, so a start of 9 and an end of 11 give "9-11".
                    // queryStatistics builds its time arguments with the same format because
                    // matching is a plain text equality.
                    values.put("outdate", String.format("%s-%s", order.startTime, order.endTime));
                    values.put("price", order.price);
                    values.put("money", order.money);
                    values.put("discount", order.discount);
                    values.put("shop_id", order.shopId);
                    // Stores what is left to buy: totalNum 20 with buy 5 stores 15. Queries only
                    // count rows with num greater than 0, so sold-out options are never counted.
                    values.put("num", order.totalNum - order.buy);
                    db.insert("ordertype", null,
                            values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * @param activity_d 活动ID
     * @param shop       场地
     * @param timeRange  活动时间
     * @param way        组队方式
     * @param wayList    参与方式列表
     * @param timeList   活动时间段列表
     * @param shopList   场地列表
     * @param type       类型:1查询参与方式和时段,2查询时段和场地,3查询参与方式和场地;没有查询条件时查询参与方式,时间段和场地
     * @return 每个参与方式,时间段和场地对应的条目数,未查询的项为-1;查询失败返回null
     */
    public static int[] queryStatistics(Context context, String activity_d,
                                        String way, TimeRange timeRange, ConfirmItemBean shop,
                                        List wayList, List timeList, List shopList, int type) {
        // The result has one slot per element of wayList, then timeList, then shopList, in that
        // order. For example, 2 ways, 1 slot and 2 venues give length 5, laid out as way0, way1,
        // time0, place0, place1.
        SQLiteDatabase db = WanfantianDatabase.getInstance(context)
                .getDatabase();
        StringBuffer sqlBuffer = new StringBuffer(); // 主体SQL
        // Every way and time fragment ends with a comma. The venue fragments (sqlSums, sqlCases)
        // leave the comma off their last entry, so when venues are present they close the select
        // lists just before from.
        StringBuffer sqlSumWays = new StringBuffer();
        StringBuffer sqlSumTimes = new StringBuffer();
        StringBuffer sqlCaseTmpWays = new StringBuffer();
        StringBuffer sqlCaseTmpTimes = new StringBuffer();
        StringBuffer sqlSums = new StringBuffer();// sum
        StringBuffer sqlCases = new StringBuffer();// case
        StringBuffer sqlWhere = new StringBuffer(); // where 子句
        // Bind values are kept per category because the placeholders appear in the SQL in the
        // order ways, times, venues, then the where clause. joinArgs must receive the lists in
        // that same order.
        List<String> wayArgs = new ArrayList<String>();
        List<String> timeArgs = new ArrayList<String>();
        List<String> shopArgs = new ArrayList<String>();
        List<String> whereArgs = new ArrayList<String>();
        // Total number of entries over the three lists; it is 0 when all of them are null or
        // empty.
        int len = 0;
        if (wayList != null) {
            int wSize = wayList.size();
            for (int i = 0; i < wSize; i++) {
                JoinWay jw = (JoinWay) wayList.get(i);
                // The outer sum is later looked up by this exact expression text, so this format
                // and the one in the getColumnIndex calls must stay identical.
                sqlSumWays.append(String.format("sum([way%d]),", i));
                // Emits 1 when a row's way equals the bound name. Rows with way A, B, A checked
                // against way0 = A give 1, 0, 1, which sum to 2.
                sqlCaseTmpWays.append(String.format("case %s when  ? then 1 else 0 end as 'way%d' ,",
                        "way",
                        i));
                // String.valueOf turns a null name into the text "null", which is then bound as a
                // value.
                wayArgs.add(String.valueOf(jw.name));
            }
            len += wayList.size();
        }

        if (timeList != null) {
            int tSize = timeList.size();
            for (int i = 0; i < tSize; i++) {
                TimeRange range = (TimeRange) timeList.get(i);
                sqlSumTimes.append(String.format("sum([time%d]),", i));
                sqlCaseTmpTimes.append(String.format("case %s when ? then 1 else 0 end as 'time%d',",
                        "outdate",
                        i
                ));
                // Built the same way saveOrderTypes builds outdate, so a slot counts only rows
                // with exactly that start-end text.
                timeArgs.add(String.format(
                        "%s-%s",
                        range.startTime,
                        range.endTime));
            }
            len += timeList.size();
        }

        if (shopList != null) {
            int sSize = shopList.size();
            for (int i = 0; i < sSize; i++) {
                ConfirmItemBean cib = (ConfirmItemBean) shopList.get(i);
                // The last venue gets no trailing comma, so the select list ends cleanly before
                // from.
                if (i == sSize - 1) {
                    sqlSums.append(String.format("sum([place%d]) ", i));
                    sqlCases.append(String.format(
                            "case %s when  ? then 1 else 0 end as 'place%d' ",
                            "shop_id",
                            i));
                } else {
                    sqlSums.append(String.format("sum([place%d]), ", i));
                    sqlCases.append(String
                            .format("case %s when  ? then 1 else 0 end as 'place%d' ,",
                                    "shop_id", i));
                }
                shopArgs.add(String.valueOf(cib.shopId));
            }
            len += shopList.size();
        }

        int counts[] = new int[len];
        Cursor cursor = null;

        // With no filter, every category is counted over all available rows of the activity. The
        // only value bound after the case placeholders is the activity id.
        if (way == null && timeRange == null && shop == null) {// 没有查询条件,查询全部
            sqlBuffer.append("select ");
            sqlBuffer.append(sqlSumWays.toString());
            sqlBuffer.append(sqlSumTimes.toString());
            sqlBuffer.append(sqlSums.toString());
            sqlBuffer.append("from (select ");
            sqlBuffer.append(sqlCaseTmpWays.toString());
            sqlBuffer.append(sqlCaseTmpTimes.toString());
            sqlBuffer.append(sqlCases.toString());
            // The innermost select keeps only rows of this activity that still have num above 0.
            // Both case columns and sums are computed over that subset.
            sqlBuffer.append(String.format(
                    " from (select * from %s where %s>0 and %s = ?) as tmp ) as tmp1;",
                    "ordertype",
                    "num",
                    "activityid"));
            List<String> activityArgs = new ArrayList<String>();
            activityArgs.add(String.valueOf(activity_d));
            String sql = sqlBuffer.toString();
            try {
                // Arguments are passed in placeholder order: case values for ways, times and
                // venues, then the activity id.
                cursor = db.rawQuery(sql, joinArgs(wayArgs, timeArgs, shopArgs, activityArgs));
                if (cursor != null && cursor.getCount() > 0) {
                    // An aggregate select without group by yields a single row, so only the first
                    // row is read.
                    cursor.moveToNext();
                    // Advances past each category so every count lands at its position in the
                    // layout described above.
                    int cntIndex = 0;
                    if (wayList != null) {
                        int len2 = wayList.size();
                        for (int i = 0; i < len2; i++) {
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([way%d])",
                                                            i)));
                        }
                        cntIndex += len2;
                    }

                    if (timeList != null) {
                        int len2 = timeList.size();
                        for (int i = 0; i < len2; i++) {
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([time%d])",
                                                            i)));
                        }
                        cntIndex += len2;
                    }

                    if (shopList != null) {
                        int len2 = shopList.size();
                        for (int i = 0; i < len2; i++) {
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([place%s])",
                                                            i)));
                        }
                    }
                    // Returns only when a row came back. With no row, or after a printed
                    // exception, execution continues into the filtered branches below.
                    return counts;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        // Picks one where clause according to which filters are non-null, most specific
        // combination first. Each whereArgs list is filled in the same order as its placeholders,
        // and every clause also closes both nested selects.
        if (way != null && timeRange != null && shop != null) { // 全部查询条件
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =? and %s =? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "outdate",
                            "shop_id",
                            "way"
                    )
            );
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(String.format(
                    "%s-%s",
                    timeRange.startTime,
                    timeRange.endTime
            ));
            whereArgs.add(String.valueOf(shop.shopId));
            whereArgs.add(way);
        } else if (timeRange != null && way != null) { // 查询时间段和组队方式
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "outdate",
                            "way"
                    )
            );
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(String.format(
                    "%s-%s",
                    timeRange.startTime,
                    timeRange.endTime
            ));
            whereArgs.add(way);
        } else if (shop != null && way != null) { // 查询场地和组队方式
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "way",
                            "shop_id"
                    )
            );
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(way);
            whereArgs.add(String.valueOf(shop.shopId));
        } else if (timeRange != null && shop != null) {
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "outdate",
                            "shop_id"));
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(String.format(
                    "%s-%s",
                    timeRange.startTime,
                    timeRange.endTime
            ));
            whereArgs.add(String.valueOf(shop.shopId));
        } else if (way != null) {
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "way"));
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(way);
        } else if (timeRange != null) {
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "outdate"));
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(String.format(
                    "%s-%s",
                    timeRange.startTime,
                    timeRange.endTime));
        } else if (shop != null) {
            sqlWhere.append(String
                    .format(" from (select * from %s where %s>0 and %s = ? and %s =?) as tmp ) as tmp1;",
                            "ordertype",
                            "num",
                            "activityid",
                            "shop_id"));
            whereArgs.add(String.valueOf(activity_d));
            whereArgs.add(String.valueOf(shop.shopId));
        }

        // Counts slots and venues only. Way positions are set to -1 so callers can tell an
        // uncounted entry from a zero count.
        if (type == 2) { // 查询场地和时段
            sqlBuffer.append("select ");
            sqlBuffer.append(sqlSumTimes.toString());
            sqlBuffer.append(sqlSums.toString());
            sqlBuffer.append("from (select ");
            sqlBuffer.append(sqlCaseTmpTimes.toString());
            sqlBuffer.append(sqlCases.toString());
            sqlBuffer.append(sqlWhere.toString());
            String sql = sqlBuffer.toString();
            try {
                cursor = db.rawQuery(sql, joinArgs(timeArgs, shopArgs, whereArgs));
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    int cntIndex = 0;
                    if (wayList != null) {
                        int len2 = wayList.size();
                        for (int i = 0; i < len2; i++)
                            counts[cntIndex + i] = -1;
                        cntIndex += len2;
                    }

                    if (timeList != null) {
                        int len2 = timeList.size();
                        for (int i = 0; i < len2; i++)
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([time%d])",
                                                            i)));
                        cntIndex += len2;
                    }

                    if (shopList != null) {
                        int len2 = shopList.size();
                        for (int i = 0; i < len2; i++)
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([place%s])",
                                                            i)));
                    }
                    return counts;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        // Counts ways and venues only. Time positions are set to -1, and no time placeholders
        // appear, so timeArgs is left out of the arguments.
        if (type == 3) { // 查询组队和场地
            sqlBuffer.append("select ");
            sqlBuffer.append(sqlSumWays.toString());
            sqlBuffer.append(sqlSums.toString());
            sqlBuffer.append("from (select ");
            sqlBuffer.append(sqlCaseTmpWays.toString());
            sqlBuffer.append(sqlCases.toString());
            sqlBuffer.append(sqlWhere.toString());
            String sql = sqlBuffer.toString();
            try {
                cursor = db.rawQuery(sql, joinArgs(wayArgs, shopArgs, whereArgs));
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    int cntIndex = 0;
                    if (wayList != null) {
                        int len2 = wayList.size();
                        for (int i = 0; i < len2; i++)
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([way%d])",
                                                            i)));
                        cntIndex += len2;
                    }

                    if (timeList != null) {
                        int len2 = timeList.size();
                        for (int i = 0; i < len2; i++) {
                            counts[cntIndex + i] = -1;
                        }
                        cntIndex += len2;
                    }

                    if (shopList != null) {
                        int len2 = shopList.size();
                        for (int i = 0; i < len2; i++) {
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([place%s])",
                                                            i)));
                        }
                    }
                    return counts;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        // Counts ways and slots only, and venue positions get -1.
        if (type == 1) { // 查询组队和时段
            sqlBuffer.append("select ");
            sqlBuffer.append(sqlSumWays.toString());
            // No venue part follows here, so the trailing comma of the last time fragment is cut
            // off, and a space is added before from. The case list is cut the same way below.
            sqlBuffer.append(sqlSumTimes.toString().substring(0,
                    sqlSumTimes.length() - 1));
            sqlBuffer.append(" ");
            sqlBuffer.append("from (select ");
            sqlBuffer.append(sqlCaseTmpWays.toString());
            sqlBuffer.append(sqlCaseTmpTimes.toString().substring(0,
                    sqlCaseTmpTimes.length() - 1));
            sqlBuffer.append(sqlWhere.toString());
            String sql = sqlBuffer.toString();
            try {
                cursor = db.rawQuery(sql, joinArgs(wayArgs, timeArgs, whereArgs));
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    int cntIndex = 0;
                    if (wayList != null) {
                        int len2 = wayList.size();
                        for (int i = 0; i < len2; i++)
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([way%d])",
                                                            i)));
                        cntIndex += len2;
                    }

                    if (timeList != null) {
                        int len2 = timeList.size();
                        for (int i = 0; i < len2; i++)
                            counts[cntIndex + i] = cursor
                                    .getInt(cursor
                                            .getColumnIndex(String
                                                    .format("sum([time%d])",
                                                            i)));
                        cntIndex += len2;
                    }

                    if (shopList != null) {
                        int len2 = shopList.size();
                        for (int i = 0; i < len2; i++) {
                            counts[cntIndex + i] = -1;
                        }
                    }
                    return counts;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached when type is not 1, 2 or 3, when the chosen query returned no row, or after a
        // printed exception.
        return null;
    }

    /**
     * Flattens the lists, in argument order, into the array rawQuery binds to the ? placeholders
     * from left to right. For example, [a] and [b, c] give {a, b, c}.
     */
    private static String[] joinArgs(List<String>... parts) {
        List<String> args = new ArrayList<String>();
        for (List<String> part : parts) {
            args.addAll(part);
        }
        return args.toArray(new String[args.size()]);
    }

}
