/*
 * Reads and writes the send table through BaseSqlWorker, ordering by id. It adds two paged
 * queries: all rows newest first, and unsent rows oldest first. Each row becomes a Send filled by
 * reflection from the cursor.
 */
package com.tech.golosomenyalka.analytics.datasource.sqlworkers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tech.golosomenyalka.analytics.datasource.SqlHelper;
import com.tech.golosomenyalka.analytics.datasource.dataobjects.Send;

import java.util.ArrayList;
import java.util.List;

public class SendSqlWorker extends BaseSqlWorker {

    public SendSqlWorker() {
        super(SqlHelper.TABLE_SEND);
        // Only the order column is set; the parent and server column names stay null.
        orderFieldName = SqlHelper.SendFields.id.toString();
    }

    public Send createFromCursor(Cursor cursor) {
        Send dataObject = null;
        // Returns null once past the last row, which is how a lookup with no match yields null
        // instead of an empty Send.
        if (!cursor.isAfterLast()) {
            dataObject = new Send();
            initDataObjectFromCursor(dataObject, cursor);
        }
        return dataObject;
    }

    public final List<Send> loadListOffsetLimit(long offset, long limit) {
        List<Send> list = new ArrayList<>();
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            // SQLite reads the limit text "offset,limit" as skip, then take, e.g. offset 20 and
            // limit 10 skip the 20 newest rows and return the next 10.
            Cursor cursor = database.query(
                    tableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    orderFieldName + " DESC",
                    String.format("%s,%s", offset, limit));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Send sendDataObject = createFromCursor(cursor);
                if (sendDataObject != null) {
                    list.add(sendDataObject);
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public final List<Send> loadListNotSendOffsetLimit(long offset, long limit) {
        List<Send> list = new ArrayList<>();
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            // Unsent rows have isSend 0, written either for false or by the column default.
            // Ascending id returns them oldest first, e.g. LIMIT 0, 50 gives the first 50 still
            // queued.
            String selectQuery = String.format("SELECT * FROM %s WHERE `%s` = %d ORDER BY `%s` LIMIT %d, %d", tableName, SqlHelper.SendFields.isSend, 0, orderFieldName, offset, limit);
            Cursor cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Send sendDataObject = createFromCursor(cursor);
                if (sendDataObject != null) {
                    list.add(sendDataObject);
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
