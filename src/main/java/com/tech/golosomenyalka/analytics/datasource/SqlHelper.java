/*
 * Owns the SQLite database file for stored sends and keeps one process-wide helper, which workers
 * fetch through getInstance once initialize has stored it. The schema is a single send table whose
 * column names come from the SendFields enum, so they line up with the field names that the
 * workers read from SendData by reflection. onCreate drops and recreates that table, and onUpgrade
 * just calls onCreate, so any version change discards every stored row.
 */
package com.tech.golosomenyalka.analytics.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
    private static final String TAG = SqlHelper.class.getSimpleName();
    private static SqlHelper instance;
    private static final String DATABASE_NAME = "voicechanger.db";
    private static final int DATABASE_VERSION = 3;

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    public static enum SendFields {
        id, value, isSend
    }

    public static final String TABLE_SEND = "send";
    /**
     * isSend defaults to 0, so a row inserted without that column reads back as not sent.
     */
    private static final String CREATE_TABLE_SEND = "CREATE TABLE " + TABLE_SEND + " ( " +
            SendFields.id + " " + "integer primary key autoincrement, " +
            SendFields.value + " text, " +
            SendFields.isSend + " integer DEFAULT '0')";

    /**
     * Must run before any getInstance call; each call replaces the stored helper with a new one.
     */
    public static void initialize(Context context) {
        instance = new SqlHelper(context);
    }

    public static synchronized SqlHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    SqlHelper.class.getSimpleName() +
                            " initialize must have been called, but have not"
            );
        } else {
            return instance;
        }
    }

    /**
     * Turns enum constants into their names, e.g. SendFields.values() gives id, value, isSend.
     */
    private static <T extends Enum<T>> String[] getFieldsStringArray(T[] values) {
        String[] valueStringList = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            valueStringList[i] = values[i].toString();
        }
        return valueStringList;
    }

    public SqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates database from scratch
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        dropTables(database);
        // create tables
        database.execSQL(CREATE_TABLE_SEND);
    }

    public void dropTables(SQLiteDatabase database) {
        database.execSQL(DROP_TABLE + TABLE_SEND);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

}
