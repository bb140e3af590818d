/*
 * Creates and owns the SQLite database that holds a single friends table, shared process-wide as
 * one helper instance. initialize must run with a Context before getInstance, which throws
 * otherwise. Column names come from the FriendsFields enum, so the CREATE statement and any code
 * using that enum name the same columns. A schema version change drops and recreates the table, so
 * stored rows are discarded.
 */
package com.gallanex.social.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {

	@SuppressWarnings("unused")
	private static final String TAG = SqlHelper.class.getSimpleName();
	private static SqlHelper instance;
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
	private static final String DATABASE_NAME = "socialModule.db";
	public static final String TABLE_FRIENDS = "friends";
	private static final int DATABASE_VERSION = 1;

	public enum FriendsFields {
		id, uid, first_name, last_name, nickname, sex, month, day, notificationShownDates, country, city
	}

	/**
	 * Unconditional: a second call replaces the shared instance with a new helper.
	 */
	public static void initialize(Context context) {
		instance = new SqlHelper(context);
	}

	public static synchronized SqlHelper getInstance() {
		if (instance == null) {
			throw new IllegalStateException("SqlHelper initialize must have been called, but have not");
		}
		return instance;
	}

	/**
	 * Maps enum constants to their names in declaration order, e.g. FriendsFields.values() gives
	 * {"id", "uid", ..., "city"}.
	 */
	private static<T extends Enum<T>> String[] getFieldsStringArray(T[] values) {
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
	 * id is the autoincrement key, month and day are integers, and every other column is text, in
	 * the same order as FriendsFields.
	 */
	private static final String CREATE_TABLE_FRIENDS = "CREATE TABLE " + TABLE_FRIENDS + " ( "
			+ FriendsFields.id.toString() + " integer primary key autoincrement, " + FriendsFields.uid.toString()
			+ " text, "
			+ FriendsFields.first_name.toString()
			+ " text, "
			+ FriendsFields.last_name.toString()
			+ " text, "
			+ FriendsFields.nickname.toString()
			+ " text, "
			+ FriendsFields.sex.toString()
			+ " text, "
			+ FriendsFields.month.toString()
			+ " integer, "
			+ FriendsFields.day.toString()
			+ " integer, "
			+ FriendsFields.notificationShownDates.toString()
			+ " text, "
			+ FriendsFields.country.toString()
			+ " text, "
			+ FriendsFields.city.toString()
			+ " text )";
	
	/**
	 * Dropping first lets onUpgrade reuse onCreate even though the table already exists at that
	 * point.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		dropTables(database);
		database.execSQL(CREATE_TABLE_FRIENDS);
	}
	
	public void dropTables(SQLiteDatabase database) {
		database.execSQL(DROP_TABLE + TABLE_FRIENDS);
	}

	/**
	 * There is no migration: the table is dropped and rebuilt, so existing rows are lost whenever
	 * DATABASE_VERSION rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		onCreate(sqLiteDatabase);
	}
}
