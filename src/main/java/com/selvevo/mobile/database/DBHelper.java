/*
 * Creates and upgrades the app's SQLite database from the statements in SQLUtilityHelper, and
 * hands out one shared helper so every DBWrapper works on the same database.
 */
package com.selvevo.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("all")
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper instance;
	private static final String DATABASE_NAME = "DB_UNIONREACH";
	private static final int DATABASE_VERSION = 12;

	/**
	 * Lazy creation under a class lock: the helper built from the first caller's context is
	 * returned on every later call.
	 */
	static synchronized DBHelper getHelper(Context context) {
		if (instance == null)
			instance = new DBHelper(context);
		return instance;
	}

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQLUtilityHelper.CREATE_TBL_SAVED_C_PROVIDERS);
		db.execSQL(SQLUtilityHelper.CREATE_TBL_RECENT_MESSAGES);
		db.execSQL(SQLUtilityHelper.CREATE_TBL_READ_AWARD);
		db.execSQL(SQLUtilityHelper.CREATE_TBL_READ_DISCOUNT);
		db.execSQL(SQLUtilityHelper.CREATE_TBL_FORCED_FOLLOWING_CHANNEL);
		db.execSQL(SQLUtilityHelper.CREATE_TBL_PROFILE_CUSTOM_FIELD);
		db.execSQL(SQLUtilityHelper.CREATE_TBL_CRF_FIELD);
	}

	/**
	 * Any upgrade drops all seven tables and rebuilds them empty, so locally stored data is lost
	 * whenever the version rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_SAVED_C_PROVIDERS);
		db.execSQL("DROP TABLE IF EXISTS " +  SQLUtilityHelper.TBL_RECENT_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_READ_AWARD);
		db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_READ_DISCOUNT);
		db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_FORCED_FOLLOWING_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_PROFILE_CUSTOM_FIELD);
		db.execSQL("DROP TABLE IF EXISTS " + SQLUtilityHelper.TBL_CRF_FIELD);

		// Create tables again
		onCreate(db);
	}

	
}
