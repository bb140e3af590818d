/*
 * Reads and writes rows of the download table as DownloadApk objects. Every query goes through
 * load, which returns rows ordered by id and copies each column into a DownloadApkData. saveToDB
 * and removeFromDb key rows by id, where 0 means not yet stored. getContentValues and
 * createFromCursor map the same fourteen columns in each direction, with createFromCursor also
 * reading the id, so a new column must be added to both.
 */
package com.peldabex.notification.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldabex.notification.datasource.SqlHelper;
import com.peldabex.notification.datasource.SqlHelper.DownloadApkFields;
import com.peldabex.notification.datasource.data.DownloadApkData;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import java.util.ArrayList;
import java.util.List;

/**
 * The download table of peldabex.db. SqlHelper.initialize must have been called. Failures are
 * printed and swallowed: callers get 0 or an empty list.
 */
public class DownloadApkSqlWorker {

	private static final String TABLE = SqlHelper.TABLE_DOWNLOAD_APK;

	/**
	 * Id 0 inserts a new row and stores its id on the object; any other id updates that row.
	 */
	public long saveToDB(DownloadApk downloadApk)
	{
		// Stays 0 if the database call throws; otherwise it is the new row id for an insert (-1
		// when SQLite rejects the row) or the number of rows updated.
		long result = 0;
		try {
			SQLiteDatabase database = SqlHelper.getInstance().getWritableDatabase();
			ContentValues values = getContentValues(downloadApk.getData());
			// The id column is not in the ContentValues, so an insert lets SQLite assign it and an
			// update never changes it.
			if (downloadApk.getId() == 0) {
				result = database.insert(TABLE, null, values);
				downloadApk.setId(result);
			} else {
				result = database.update(TABLE, values, DownloadApkFields.id + " = ?",
						new String[] { String.valueOf(downloadApk.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public long removeFromDb(DownloadApk downloadApk)
	{
		long result = 0;
		// An object never saved (id 0) has no row, so nothing is deleted and 0 is returned.
		if (downloadApk.getId() != 0) {
			try {
				SQLiteDatabase database = SqlHelper.getInstance().getWritableDatabase();
				// Returns the number of rows deleted: 1, or 0 when no row has that id.
				result = database.delete(TABLE, DownloadApkFields.id + " = ?",
						new String[] { String.valueOf(downloadApk.getId()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public List<DownloadApk> loadDownloadedNotInstalledListByLink(String link)
	{
		// Booleans are stored as integers, so isDownloaded = 1 matches true; the link is bound as
		// an argument, not written into the SQL.
		return load(DownloadApkFields.link + " = ? AND " + DownloadApkFields.isDownloaded + " = 1 AND "
				+ DownloadApkFields.isInstalled + " = 0", link);
	}

	public List<DownloadApk> loadNotDownloadedByLink(String link)
	{
		return load(DownloadApkFields.link + " = ? AND " + DownloadApkFields.isDownloaded + " = 0", link);
	}

	public List<DownloadApk> loadListByPackageName(String packageName)
	{
		return load(DownloadApkFields.packageName + " = ?", packageName);
	}

	/**
	 * The queue: rows not downloaded yet, oldest first.
	 */
	public List<DownloadApk> loadNotDownloadedList()
	{
		return load(DownloadApkFields.isDownloaded + " = 0");
	}

	private List<DownloadApk> load(String selection, String... selectionArgs)
	{
		List<DownloadApk> list = new ArrayList<DownloadApk>();
		try {
			SQLiteDatabase database = SqlHelper.getInstance().getReadableDatabase();
			// Ascending id order puts the lowest id at index 0, the row DownloadBackgroundService
			// downloads next.
			Cursor cursor = database.query(TABLE, null, selection, selectionArgs, null, null,
					DownloadApkFields.id.toString());
			while (cursor.moveToNext()) {
				list.add(createFromCursor(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			// A failure partway through returns the rows read so far, possibly none.
			e.printStackTrace();
		}
		return list;
	}

	private static ContentValues getContentValues(DownloadApkData data)
	{
		ContentValues values = new ContentValues();
		values.put(DownloadApkFields.packageName.toString(), data.packageName);
		values.put(DownloadApkFields.link.toString(), data.link);
		values.put(DownloadApkFields.progressHeader.toString(), data.progressHeader);
		values.put(DownloadApkFields.header.toString(), data.header);
		values.put(DownloadApkFields.shortDescription.toString(), data.shortDescription);
		values.put(DownloadApkFields.longDescription.toString(), data.longDescription);
		// ContentValues stores a Boolean as 1 or 0 in SQLite, matching the == 1 tests in
		// createFromCursor.
		values.put(DownloadApkFields.hasMoreButton.toString(), data.hasMoreButton);
		values.put(DownloadApkFields.moreButtonText.toString(), data.moreButtonText);
		values.put(DownloadApkFields.moreButtonLink.toString(), data.moreButtonLink);
		values.put(DownloadApkFields.isDownloaded.toString(), data.isDownloaded);
		values.put(DownloadApkFields.isInstalled.toString(), data.isInstalled);
		values.put(DownloadApkFields.downloadedFilePath.toString(), data.downloadedFilePath);
		values.put(DownloadApkFields.downloadTry.toString(), data.downloadTry);
		values.put(DownloadApkFields.imagePath.toString(), data.imagePath);
		return values;
	}

	private static DownloadApk createFromCursor(Cursor cursor)
	{
		DownloadApkData data = new DownloadApkData();
		// The id comes from the row, so saving a loaded object updates its row instead of
		// inserting a new one.
		data.id = cursor.getLong(column(cursor, DownloadApkFields.id));
		data.packageName = cursor.getString(column(cursor, DownloadApkFields.packageName));
		data.link = cursor.getString(column(cursor, DownloadApkFields.link));
		data.progressHeader = cursor.getString(column(cursor, DownloadApkFields.progressHeader));
		data.header = cursor.getString(column(cursor, DownloadApkFields.header));
		data.shortDescription = cursor.getString(column(cursor, DownloadApkFields.shortDescription));
		data.longDescription = cursor.getString(column(cursor, DownloadApkFields.longDescription));
		data.hasMoreButton = cursor.getInt(column(cursor, DownloadApkFields.hasMoreButton)) == 1;
		data.moreButtonText = cursor.getString(column(cursor, DownloadApkFields.moreButtonText));
		data.moreButtonLink = cursor.getString(column(cursor, DownloadApkFields.moreButtonLink));
		data.isDownloaded = cursor.getInt(column(cursor, DownloadApkFields.isDownloaded)) == 1;
		data.isInstalled = cursor.getInt(column(cursor, DownloadApkFields.isInstalled)) == 1;
		data.downloadedFilePath = cursor.getString(column(cursor, DownloadApkFields.downloadedFilePath));
		data.downloadTry = cursor.getInt(column(cursor, DownloadApkFields.downloadTry));
		data.imagePath = cursor.getString(column(cursor, DownloadApkFields.imagePath));
		DownloadApk downloadApk = new DownloadApk();
		downloadApk.setData(data);
		return downloadApk;
	}

	private static int column(Cursor cursor, DownloadApkFields field)
	{
		// A missing column throws IllegalArgumentException, which load catches and prints.
		return cursor.getColumnIndexOrThrow(field.toString());
	}
}
