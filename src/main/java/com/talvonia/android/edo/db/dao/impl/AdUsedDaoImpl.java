/*
 * Maps AdUsed objects to and from rows of ad_used over the handle that DBHelper caches: an insert
 * per record, a read and an existence check filtered by uid, and a full wipe. The database handle
 * stays open after each call so it remains shared; only cursors are closed.
 */
package com.talvonia.android.edo.db.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonia.android.edo.db.DBHelper;
import com.talvonia.android.edo.db.dao.AdUsedDao;
import com.talvonia.android.edo.model.AdUsed;
import com.talvonia.android.edo.util.io.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class AdUsedDaoImpl implements AdUsedDao {
	
	private DBHelper dbHelper;

	private AdUsedDaoImpl(Context context){
		this.dbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * Builds a new object on every call; each new object takes the same DBHelper singleton.
	 */
	public static AdUsedDaoImpl getInstance(Context context){
		return new AdUsedDaoImpl(context);
	}

	@Override
	public void save(AdUsed ad) {
		SQLiteDatabase db = dbHelper.openDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", ad.getUid());
		values.put("mobile", ad.getMobile());
		values.put("pwd", ad.getPwd());
		values.put("adid", ad.getAdid());
		values.put("settime", ad.getSettime());
		values.put("endtime", ad.getEndtime());
		values.put("opennum", ad.getOpennum());
		values.put("locknum", ad.getLocknum());
		values.put("sharenum", ad.getSharenum());
		values.put("callnum", ad.getCallnum());
		values.put("clknum", ad.getClknum());
		// id is left out so AUTOINCREMENT assigns it. The row id that insert returns, or -1 on
		// failure, is discarded.
		db.insert("ad_used", null, values);
	}

	@Override
	public List<AdUsed> findByUid(String uid) {
		List<AdUsed> list = new ArrayList<AdUsed>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.openDatabase();
			db.beginTransaction();
			// A null uid goes in as a bind argument; the Android binder rejects null, and the
			// catch below then yields an empty list, as any failed read does.
			cursor = db.query("ad_used", null, "uid=?", new String[]{uid}, null, null, null);
			while(cursor.moveToNext()){
				AdUsed ad = new AdUsed();
				ad.setId(cursor.getInt(cursor.getColumnIndex("id")));
				// uid comes from the argument rather than the cursor, since the where clause makes
				// the two equal.
				ad.setUid(uid);
				ad.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				ad.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
				ad.setAdid(cursor.getInt(cursor.getColumnIndex("adid")));
				ad.setSettime(cursor.getString(cursor.getColumnIndex("settime")));
				ad.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				ad.setOpennum(cursor.getInt(cursor.getColumnIndex("opennum")));
				ad.setLocknum(cursor.getInt(cursor.getColumnIndex("locknum")));
				ad.setSharenum(cursor.getInt(cursor.getColumnIndex("sharenum")));
				ad.setCallnum(cursor.getInt(cursor.getColumnIndex("callnum")));
				ad.setClknum(cursor.getInt(cursor.getColumnIndex("clknum")));
				list.add(ad);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// no part of the rows: a caller would settle it and delete them all
			e.printStackTrace();
			list.clear();
		} finally {
			if(db != null){
				// Runs whether or not setTransactionSuccessful was reached; for this read-only
				// query a rollback changes nothing.
				db.endTransaction();
			}
			IOUtils.closeQuietly(cursor);
		}
		return list;
	}

	@Override
	public boolean isNotEmpty(String uid) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery("select * from ad_used where uid=?", new String[]{uid});
		// true when at least one row has this uid; for example, a count of 3 gives true and a
		// count of 0 gives false.
		if(cursor.getCount() > 0){
			flag = true;
		}
		IOUtils.closeQuietly(cursor);
		return flag;
	}

	@Override
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.openDatabase();
		// A null where clause deletes every row whatever the uid. SQLite keeps the AUTOINCREMENT
		// counter, so new ids continue past the old ones.
		db.delete("ad_used", null, null);
	}

}
