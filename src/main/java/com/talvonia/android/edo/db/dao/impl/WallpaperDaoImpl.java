/*
 * Stores wallpaper rows in the SQLite table talvonia_wallpaper and reads them back per phone
 * through one shared instance. getInstance must be called first, since it attaches the DBHelper
 * that every other method opens the database through. Rows are split by the flag column: the
 * methods named for ads read, update and delete only rows with flag -1, the others match rows
 * whose flag is not -1, and getCount narrows further to flag 0. Each query closes its cursor with
 * IOUtils.closeQuietly before returning.
 */
package com.talvonia.android.edo.db.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonia.android.edo.db.DBHelper;
import com.talvonia.android.edo.db.dao.WallpaperDao;
import com.talvonia.android.edo.model.Wallpaper;
import com.talvonia.android.edo.util.io.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDaoImpl implements WallpaperDao {

	/**
	 * Created lazily on the first getInstance call and shared by every caller afterwards.
	 */
	private static WallpaperDaoImpl instance;

	private DBHelper dbHelper;
	
	private WallpaperDaoImpl(){}
	
	/**
	 * The instance is built under a lock on the class and the null check is repeated inside, so
	 * two racing first calls still create one object. The DBHelper is attached only while the
	 * field is null, so a context passed on a later call is ignored once a helper is set.
	 */
	public static WallpaperDaoImpl getInstance(Context context){
		if (instance == null) {
            synchronized (WallpaperDaoImpl.class) {
                if (instance == null) {
                    instance = new WallpaperDaoImpl();
                }
            }
        }
		if(instance.dbHelper==null){
			instance.dbHelper=DBHelper.getInstance(context);
		}
		return instance;
	}
	

	@Override
	public void save(Wallpaper wallpaper) {
		SQLiteDatabase db = dbHelper.openDatabase();
			// Writes thirteen columns including endTime and telephone but not setTime, whereas
			// saveAds writes setTime and leaves out endTime and telephone.
			ContentValues values = new ContentValues();
			values.put("id", wallpaper.getId());
			values.put("phone", wallpaper.getPhone());
			values.put("path", wallpaper.getPath());
			values.put("money", wallpaper.getMoney());
			values.put("endTime", wallpaper.getEndTime());
			values.put("useTime", wallpaper.getUseTime());
			values.put("adBrand", wallpaper.getAdBrand());
			values.put("adDetail", wallpaper.getAdDetail());
			values.put("telephone", wallpaper.getTelephone());
			values.put("autoLink", wallpaper.getAutoLink());
			values.put("color1", wallpaper.getColor1());
			values.put("flag", wallpaper.getFlag());
			values.put("prepare", wallpaper.getPrepare());
			db.insert("talvonia_wallpaper", null, values);
	}

	@Override
	public void saveAds(List<Wallpaper> wallpapers) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// All inserts share one transaction: if anything in the loop throws,
		// setTransactionSuccessful is skipped and endTransaction in the finally rolls back the
		// rows already inserted. An empty list commits nothing.
		db.beginTransaction();
		try {
			for (Wallpaper wallpaper : wallpapers) {
				ContentValues values = new ContentValues();
				values.put("id", wallpaper.getId());
				values.put("phone", wallpaper.getPhone());
				values.put("path", wallpaper.getPath());
				values.put("money", wallpaper.getMoney());
				values.put("useTime", wallpaper.getUseTime());
				values.put("setTime", wallpaper.getSetTime());
				values.put("adBrand", wallpaper.getAdBrand());
				values.put("adDetail", wallpaper.getAdDetail());
				values.put("autoLink", wallpaper.getAutoLink());
				values.put("color1", wallpaper.getColor1());
				values.put("flag", wallpaper.getFlag());
				values.put("prepare", wallpaper.getPrepare());
				db.insert("talvonia_wallpaper", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean isColumnExist(String phone,int id) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// True when at least one row matches both phone and id among rows whose flag is not -1;
		// the int id is bound as its decimal string.
		Cursor cursor = db.rawQuery("select id from talvonia_wallpaper where phone=? and id=? and flag!=-1", new String[] { phone,String.valueOf(id)});
		boolean result = false;
		if (cursor.getCount() > 0)
			result = true;
		IOUtils.closeQuietly(cursor);
		return result;
	}
	
	@Override
	public int getCount(final String phone) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// Counts only flag 0 rows, narrower than the flag != -1 filter used by the other non-ad
		// queries; a null cursor yields 0.
		Cursor cursor = db.rawQuery("select id from talvonia_wallpaper where phone=? and flag =0", new String[] { phone });
		int rows = 0;
		if (cursor != null) {
			rows = cursor.getCount();
			IOUtils.closeQuietly(cursor);
		}
		return rows;
	}

	@Override
	public List<Wallpaper> findCanUse(final String phone) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// The read runs inside a transaction that is marked successful and ended once the loop is
		// done; nothing is written, so the commit changes no data.
		db.beginTransaction();
		Cursor cursor = db.query("talvonia_wallpaper", new String[] { "id", "path", "money", "endTime", "useTime", "adBrand", "color1"}, "phone=? and flag!=-1",
				new String[] { phone }, null, null, null);
		List<Wallpaper> list = new ArrayList<Wallpaper>();
		// Each matching row becomes a Wallpaper carrying the caller's phone plus the seven
		// selected columns; no match gives an empty list.
		while (cursor.moveToNext()) {
			Wallpaper wallpaper = new Wallpaper();
			wallpaper.setPhone(phone);
			wallpaper.setId(cursor.getInt(cursor.getColumnIndex("id")));
			wallpaper.setPath(cursor.getString(cursor.getColumnIndex("path")));
			wallpaper.setMoney(cursor.getInt(cursor.getColumnIndex("money")));
			wallpaper.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
			wallpaper.setUseTime(cursor.getInt(cursor.getColumnIndex("useTime")));
			wallpaper.setAdBrand(cursor.getString(cursor.getColumnIndex("adBrand")));
			wallpaper.setColor1(cursor.getString(cursor.getColumnIndex("color1")));
			list.add(wallpaper);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		IOUtils.closeQuietly(cursor);
		return list;
	}


	@Override
	public Wallpaper findUseNow(final String phone,final int id) {
		SQLiteDatabase db =null;
		Cursor cursor = null;
		Wallpaper wallpaper = null;
		try {
			db = dbHelper.openDatabase();
			cursor = db.rawQuery(
					"select adBrand,adDetail,telephone,autoLink,path,color1,prepare from talvonia_wallpaper where phone=? and id=? and flag!=-1",
					new String[] { phone,String.valueOf(id) });
			// Only the first matching row is read, and with no match the method returns null. The
			// result carries the seven selected columns but no id or phone.
			if (cursor.moveToFirst()) {
				wallpaper = new Wallpaper();
				wallpaper.setAdBrand(cursor.getString(cursor.getColumnIndex("adBrand")));
				wallpaper.setAdDetail(cursor.getString(cursor.getColumnIndex("adDetail")));
				wallpaper.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				wallpaper.setAutoLink(cursor.getString(cursor.getColumnIndex("autoLink")));
				wallpaper.setPath(cursor.getString(cursor.getColumnIndex("path")));
				wallpaper.setColor1(cursor.getString(cursor.getColumnIndex("color1")));
				wallpaper.setPrepare(cursor.getInt(cursor.getColumnIndex("prepare")));
			}
		}finally{
			// The finally closes the cursor even when a getter above throws.
			IOUtils.closeQuietly(cursor);
		}
		return wallpaper;
	}

	@Override
	public Wallpaper findNext(final String phone) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// No ORDER BY is given, so which matching row comes first is left to SQLite; the result is
		// null when the phone has no row whose flag is not -1.
		Cursor cursor = db.query("talvonia_wallpaper", new String[] { "id", "path", "useTime","money","color1" }, "phone=? and flag!=-1", new String[] { phone }, null, null, null);
		Wallpaper wallpaper = null;
		if (cursor.moveToFirst()) {
			wallpaper = new Wallpaper();
			wallpaper.setPhone(phone);
			wallpaper.setId(cursor.getInt(cursor.getColumnIndex("id")));
			wallpaper.setPath(cursor.getString(cursor.getColumnIndex("path")));
			wallpaper.setUseTime(cursor.getInt(cursor.getColumnIndex("useTime")));
			wallpaper.setMoney(cursor.getInt(cursor.getColumnIndex("money")));
			wallpaper.setColor1(cursor.getString(cursor.getColumnIndex("color1")));
	 	}
		IOUtils.closeQuietly(cursor);
		return wallpaper;
	}
	

	@Override
	public List<Wallpaper> getAds(final String phone, String now) {
		SQLiteDatabase db = dbHelper.openDatabase();
		db.beginTransaction();
		// datetime(setTime) turns the stored time into SQLite's YYYY-MM-DD HH:MM:SS text and
		// compares it as text with now, so now must use that layout for the order to hold. A
		// setTime that datetime cannot parse gives NULL, which leaves that row out.
		Cursor cursor = db.query("talvonia_wallpaper", new String[] { "id", "path", "money","useTime","adBrand","adDetail", "autoLink","color1" ,"prepare"}, "phone=? and flag=-1 and datetime(setTime) <?", new String[] { phone , now }, null, null, null);
		List<Wallpaper> list = new ArrayList<Wallpaper>();
		while (cursor.moveToNext()) {
			Wallpaper wallpaper = new Wallpaper();
			wallpaper.setPhone(phone);
			wallpaper.setId(cursor.getInt(cursor.getColumnIndex("id")));
			wallpaper.setPath(cursor.getString(cursor.getColumnIndex("path")));
			wallpaper.setUgPath("file://" + wallpaper.getPath());  //转换成URI
			wallpaper.setMoney(cursor.getInt(cursor.getColumnIndex("money")));
			wallpaper.setUseTime(cursor.getInt(cursor.getColumnIndex("useTime")));
			wallpaper.setAdBrand(cursor.getString(cursor.getColumnIndex("adBrand")));
			wallpaper.setAdDetail(cursor.getString(cursor.getColumnIndex("adDetail")));
			wallpaper.setAutoLink(cursor.getString(cursor.getColumnIndex("autoLink")));
			wallpaper.setColor1(cursor.getString(cursor.getColumnIndex("color1")));
			wallpaper.setPrepare(cursor.getInt(cursor.getColumnIndex("prepare")));
			list.add(wallpaper);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		IOUtils.closeQuietly(cursor);
		return list;
	}
	
    /**
     * 查询用户拥有广告id集合
     * @param phone
     * @return
     */
	@Override
	public String getAdsIds(final String phone) {
		SQLiteDatabase db = dbHelper.openDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("talvonia_wallpaper", new String[] { "id"}, "phone=? and flag=-1", new String[] {phone}, null, null, null);
		// Each id is followed by a comma, so ids 3 and 7 give "3,7," and no rows give an empty
		// string.
		StringBuilder sb = new StringBuilder("");
		while (cursor.moveToNext()) {
			sb.append(cursor.getInt(cursor.getColumnIndex("id"))).append(",");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		IOUtils.closeQuietly(cursor);
		return sb.toString();
	}


	@Override
	public void clearMoney(final String phone,final Object id) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// Sets money to 0 only on the matching flag -1 row; rows with any other flag keep their
		// money.
		db.execSQL("update talvonia_wallpaper set money=0 where phone=? and id=? and flag=-1", new Object[] { phone, id });
	}



	@Override
	public void deleteUsed(final String phone, final int adid) {
		SQLiteDatabase db = dbHelper.openDatabase();
            // Deletes only among rows whose flag is not -1, so a flag -1 row with the same phone
            // and id stays; deleteAds below deletes the flag -1 row instead.
            db.execSQL("delete from talvonia_wallpaper where phone=? and id=? and flag!=-1", new Object[] {phone,adid});
	}

	
	@Override
	public void deleteAds(final String phone, final Object id) {
		SQLiteDatabase db = dbHelper.openDatabase();
		db.execSQL("delete from talvonia_wallpaper where phone=? and id=? and flag=-1", new Object[] { phone, id });
	}

	@Override
	public void updateOpenTime(final String phone, final Object time,final Object adid) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// Bind values follow the placeholder order: time for useTime, then phone and adid for the
		// filter.
		db.execSQL("update talvonia_wallpaper set useTime=? where phone=? and id=? and flag=-1", new Object[] { time, phone, adid});
	}

}
