/*
 * Creates and opens the app's single SQLite database "talvonia_db" at schema version 4, holding
 * the tables talvonia_userinfo, talvonia_wallpaper and ad_used. getInstance hands out one
 * process-wide helper. openDatabase caches one writable handle on it that the DAOs reach through
 * this helper, and closeDatabase drops that handle so the next openDatabase opens a new one. A
 * fresh install builds all three tables in one transaction, while an upgrade only adds ad_used.
 */
package com.talvonia.android.edo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Cached handle returned by openDatabase; null or closed means the next call opens a new one.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Process-wide instance, built once with the first caller's context; contexts passed on later
	 * calls are ignored.
	 */
	private static DBHelper dbHelper;
	
	/**
	 * Double-checked locking: the outer test skips the lock once the helper exists, and the inner
	 * test stops two threads that both saw null from each building a helper.
	 */
	public static DBHelper getInstance(Context context){
		if(dbHelper == null){
			synchronized (DBHelper.class) {
				if(dbHelper == null){
					dbHelper = new DBHelper(context);
				}
			}
		}
		return dbHelper;
	}

	private DBHelper(Context context) {
		super(context, "talvonia_db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three CREATE TABLE statements share one transaction, so if any of them throws,
		// endTransaction rolls back and no partial schema is left.
		db.beginTransaction();
		try {
			createUserInfoDB(db);
			createWallpaperDB(db);
			createAdUsedDB(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	private void createUserInfoDB(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		// phone is the primary key, so the table holds at most one row per phone.
		sql.append("CREATE TABLE [talvonia_userinfo] (")
		   .append("[phone] VARCHAR(20) PRIMARY KEY, ")
		   .append("[nickname] VARCHAR(20), ")
		   .append("[sex] INTEGER, ")
		   .append("[focus] VARCHAR(200), ")
		   .append("[wealth] INTEGER, ")
		   .append("[gainDay] INTEGER, ")
		   .append("[ranking] INTEGER, ")
		   .append("[range] INTEGER, ")
		   .append("[unlockNum] INTEGER, ")
		   .append("[adId] VARCHAR(200), ")
		   .append("[adTime] VARCHAR(200), ")
		   .append("[beat] VARCHAR(10), ")
		   .append("[wmoney] INTEGER, ")
		   .append("[amoney] INTEGER, ")
		   .append("[pmoney] INTEGER, ")
		   .append("[omoney] INTEGER, ")
		   .append("[record] INTEGER, ")
		   .append("[total] INTEGER, ")
		   .append("[headPath] VARCHAR(100), ")
		   .append("[otherPath] VARCHAR(100), ")
		   .append("[prepareString] VARCHAR(100))");
		db.execSQL(sql.toString());
	}
	
	private void createWallpaperDB(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		// Unlike the user table, this one declares no primary key, so the schema itself does not
		// reject repeated id or phone values.
		sql.append("CREATE TABLE [talvonia_wallpaper] (")
		   .append("[id] INTEGER, ")
		   .append("[phone] VARCHAR(20), ")
		   .append("[path] VARCHAR(500), ")
		   .append("[money] INTEGER, ")
		   .append("[endTime] VARCHAR(20), ")
		   .append("[useTime] INTEGER, ")
		   .append("[adBrand] VARCHAR(20), ")
		   .append("[setTime] VARCHAR(20), ")
		   .append("[adDetail] VARCHAR(500), ")
		   .append("[telephone] VARCHAR(20), ")
		   .append("[autoLink] VARCHAR(100), ")
		   .append("[color1] VARCHAR(20), ")
		   .append("[color2] VARCHAR(20), ")
		   .append("[flag] INTEGER, ")
		   .append("[infoPath] VARCHAR(100), ")
		   .append("[videoLink] VARCHAR(100), ")
		   .append("[otherLink] VARCHAR(100), ")
		   .append("[prepare] INTEGER)");
		db.execSQL(sql.toString());
	}
	
	private void createAdUsedDB(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		// IF NOT EXISTS lets onUpgrade call this on a database that already has the table without
		// an error, and SQLite assigns id.
		sql.append("CREATE TABLE IF NOT EXISTS [ad_used] (")
		   .append("[id] INTEGER PRIMARY KEY AUTOINCREMENT, ")
		   .append("[uid] VARCHAR(20), ")
		   .append("[mobile] VARCHAR(20), ")
		   .append("[pwd] VARCHAR(20), ")
		   .append("[adid] INTEGER, ")
		   .append("[settime] VARCHAR(20), ")
		   .append("[endtime] VARCHAR(20), ")
		   .append("[opennum] INTEGER, ")
		   .append("[locknum] INTEGER, ")
		   .append("[sharenum] INTEGER, ")
		   .append("[callnum] INTEGER, ")
		   .append("[clknum] INTEGER)");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only ad_used is created here (when missing); the other two tables are left unchanged.
		createAdUsedDB(db);
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		} else {
			// Opens or reuses the helper's writable connection and keeps it, so later calls return
			// it directly while it stays open.
			mDatabase = dbHelper.getWritableDatabase();
			return mDatabase;
		}
	}

	public synchronized void closeDatabase() {
		try {
			if(mDatabase != null){
				mDatabase.close();
			}
			// Nulling after close makes the next openDatabase fetch a new handle, and closing here
			// closes the handle that the DAOs share. If close throws, this line is skipped and the
			// old reference stays; the Throwable is swallowed.
			mDatabase = null;
		} catch (Throwable e) { }
	}

}
