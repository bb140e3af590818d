/*
 * Loads rows of the friends table as Friends objects, ordered by the id column that the
 * constructor sets as orderFieldName. createFromCursor builds one Friends from the current cursor
 * row through the base class's reflection mapping. The loaders here run their own raw or
 * parameterised queries and collect its results. Each loader takes the database from the SqlHelper
 * singleton, closes the cursor and database in finally, and returns an empty list or null when
 * nothing matches or a query throws.
 */
package com.gallanex.social.datasource.sqlworkers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;

import java.util.ArrayList;
import java.util.List;

public class FriendsSqlWorker extends BaseSqlWorker {
    public FriendsSqlWorker() {
        super("friends");
        // Only orderFieldName is set; parentKeyName and serverFieldName keep their null defaults
        // from the base class.
        orderFieldName = SqlHelper.FriendsFields.id.toString();
    }

    @Override
    public Friends createFromCursor(Cursor cursor) {
        Friends friends = null;
        // A cursor past the last row, as after moveToFirst on an empty result, yields null; the
        // list loaders skip it and loadFromDbByUid returns it.
        if (!cursor.isAfterLast()) {
            friends = new Friends();
            initDataObjectFromCursor(friends, cursor);
        }

        return friends;
    }

    public final List<Friends> loadListByBDate(int month, int day) {
        List<Friends> result = new ArrayList<Friends>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Selects rows whose month and day columns equal the arguments; for example, month 3
            // and day 14 give WHERE `month` = 3 AND `day` = 14, ordered by id.
            String sql = String.format("SELECT * FROM %s WHERE `%s` = %d AND `%s` = %d ORDER BY `%s`",
                    tableName, SqlHelper.FriendsFields.month, month, SqlHelper.FriendsFields.day, day, orderFieldName);
            cursor = sqLiteDatabase.rawQuery(sql, null);
            cursor.moveToFirst();
            Friends dataObject = null;

            while (!cursor.isAfterLast()) {
                dataObject = createFromCursor(cursor);
                if (dataObject != null) {
                    result.add(dataObject);
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    public final List<Friends> loadListAll() {
        List<Friends> result = new ArrayList<Friends>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Returns every row of the table in id order.
            String sql = String.format("SELECT * FROM %s ORDER BY `%s`", tableName, orderFieldName);
            cursor = sqLiteDatabase.rawQuery(sql, null);
            cursor.moveToFirst();
            Friends dataObject = null;

            while (!cursor.isAfterLast()) {
                dataObject = createFromCursor(cursor);
                if (dataObject != null) {
                    result.add(dataObject);
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    public Friends loadFromDbByUid(String uid) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        Friends dataObject = null;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // uid is bound as a parameter to LIKE, so SQLite matches ASCII letters without regard
            // to case and treats % and _ in uid as wildcards; only the first matching row is
            // returned.
            cursor = sqLiteDatabase.query(tableName, null, String.format("`%s` LIKE(?)", SqlHelper.FriendsFields.uid), new String[]{String.valueOf(uid)}, null, null, null);
            cursor.moveToFirst();
            dataObject = createFromCursor(cursor);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return dataObject;
    }
}
