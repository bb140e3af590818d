/*
 * Creates and upgrades the SQLite database that holds one table of download records, shared
 * through a static instance. initialize must run before getInstance, which otherwise throws
 * IllegalStateException. Column names come from the DownloadApkFields constants. The same
 * constants are used in the create statement and in the version 1 to 2 migration.
 */
package com.peldabex.notification.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Handles controls of SQL
 */
public class SqlHelper extends SQLiteOpenHelper {

    private static final String TAG = SqlHelper.class.getSimpleName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored older version; version 2
     * added the downloadTry column.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "peldabex.db";
    private static final String CREATE_TABLE_DOWNLOAD_APK;

    private static SqlHelper instance;

    /**
     * Constant names are used verbatim as SQL column names through toString, so renaming a
     * constant changes the schema that new databases get.
     */
    public enum DownloadApkFields {
        id,
        packageName,
        link,
        progressHeader,
        header,
        shortDescription,
        longDescription,
        hasMoreButton,
        moreButtonText,
        moreButtonLink,
        isDownloaded,
        isInstalled,
        downloadedFilePath,
        downloadTry,
        imagePath,
    }

    public static final String TABLE_DOWNLOAD_APK = "download";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Each call replaces the shared instance with a new helper; getInstance only checks that one
     * has been set.
     */
    public static void initialize(Context context) {
        instance = new SqlHelper(context);
    }

    public synchronized static SqlHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(SqlHelper.class.getSimpleName() +
                    " initialize must have been called, but have not");
        } else {
            return instance;
        }

    }

    static {
        // The statement is built in a static block from the enum constants. The flag and counter
        // columns default to 0 so that inserts which omit them start at zero.
        CREATE_TABLE_DOWNLOAD_APK = "CREATE TABLE " + TABLE_DOWNLOAD_APK + " ( " +
                DownloadApkFields.id + " integer primary key autoincrement, " +
                DownloadApkFields.packageName + " text, " +
                DownloadApkFields.link + " text, " +
                DownloadApkFields.progressHeader + " text, " +
                DownloadApkFields.header + " text, " +
                DownloadApkFields.shortDescription + " text, " +
                DownloadApkFields.longDescription + " text, " +
                DownloadApkFields.hasMoreButton + " integer DEFAULT '0', " +
                DownloadApkFields.moreButtonText + " text, " +
                DownloadApkFields.moreButtonLink + " text, " +
                DownloadApkFields.isDownloaded + " integer DEFAULT '0', " +
                DownloadApkFields.isInstalled + " integer DEFAULT '0', " +
                DownloadApkFields.downloadedFilePath + " text, " +
                DownloadApkFields.downloadTry + " integer DEFAULT '0', " +
                DownloadApkFields.imagePath + " text " +
                ")";
    }

    /**
     * Maps each constant to its name in declaration order; for example, DownloadApkFields.values()
     * gives an array starting id, packageName, link.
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

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets the table be rebuilt from scratch even if a table of that name
        // already exists.
        dropTables(db);
        //createTables
        db.execSQL(CREATE_TABLE_DOWNLOAD_APK);
    }

    /**
     * remove tables in database
     *
     * @param db - database connection
     */
    public void dropTables(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE + TABLE_DOWNLOAD_APK);
    }

    private void updateFrom1To2(SQLiteDatabase db) {
        // Adds only the column introduced in version 2, and existing rows take 0 from the DEFAULT.
        db.execSQL("ALTER TABLE " + TABLE_DOWNLOAD_APK + " ADD COLUMN " + DownloadApkFields.downloadTry + " integer DEFAULT '0' ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 1 gains the downloadTry column; any other old version changes
        // nothing.
        switch (oldVersion) {
            case 1:
                updateFrom1To2(db);
            default:
        }
    }


}
