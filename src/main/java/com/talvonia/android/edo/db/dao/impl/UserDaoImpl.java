/*
 * Keeps one row per phone in talvonia_userinfo in step with UserInfo objects. Writes are either a
 * whole-row insert or update, or in-place SQL arithmetic that moves coin amounts among wealth,
 * record, pmoney, total and unlockNum without reading them first. Each read fetches a different
 * column subset into a fresh UserInfo, and the fields it does not read stay at their defaults.
 * Every call goes through the handle that DBHelper caches and leaves it open.
 */
package com.talvonia.android.edo.db.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonia.android.edo.db.DBHelper;
import com.talvonia.android.edo.db.dao.UserDao;
import com.talvonia.android.edo.model.UserInfo;
import com.talvonia.android.edo.util.io.IOUtils;

public class UserDaoImpl implements UserDao {
	
	/**
	 * Shared instance, built lazily; getInstance attaches the helper in a separate step.
	 */
	private static UserDaoImpl instance;
	
	private DBHelper dbHelper;

	private UserDaoImpl(){ }
	
	public static UserDaoImpl getInstance(Context context){
		if(instance == null){
			synchronized (UserDaoImpl.class) {
				if(instance == null){
					instance = new UserDaoImpl();
				}
			}
		}
		// dbHelper is set on the first call and then kept, so contexts passed later have no
		// effect.
		if(instance.dbHelper == null){
			instance.dbHelper = DBHelper.getInstance(context);
		}
		return instance;
	}
	

	@Override
	public void save(UserInfo info) {
		SQLiteDatabase db = dbHelper.openDatabase();
		ContentValues values = new ContentValues();
		// Columns not put here (focus, gainDay, adId, adTime, otherPath, prepareString) are stored
		// as NULL. Because phone is the primary key, inserting an existing phone fails and insert
		// returns -1, which is dropped, so the old row stays as it was.
		values.put("phone", info.getPhone());
		values.put("nickname", info.getNickname());
		values.put("sex", info.getSex());
		values.put("wealth", info.getWealth());
		values.put("ranking", info.getRanking());
		values.put("range", info.getRange());
		values.put("unlockNum", info.getUnlockNum());
		values.put("beat", info.getBeat());
		values.put("wmoney", info.getWmoney());
		values.put("amoney", info.getAmoney());
		values.put("pmoney", info.getPmoney());
		values.put("omoney", info.getOmoney());
		values.put("record", info.getRecord());
		values.put("total", info.getTotal());
		values.put("headPath", info.getHeadPath());
		db.insert("talvonia_userinfo", null, values);
	}

	@Override
	public boolean updateInfo(UserInfo info) {
		SQLiteDatabase db = dbHelper.openDatabase();
		ContentValues values = new ContentValues();
		values.put("nickname", info.getNickname());
		values.put("sex", info.getSex());
		values.put("wealth", info.getWealth());
		values.put("ranking", info.getRanking());
		values.put("range", info.getRange());
		values.put("unlockNum", info.getUnlockNum());
		values.put("beat", info.getBeat());
		values.put("wmoney", info.getWmoney());
		values.put("amoney", info.getAmoney());
		values.put("pmoney", info.getPmoney());
		values.put("omoney", info.getOmoney());
		values.put("record", info.getRecord());
		values.put("total", info.getTotal());
		values.put("headPath", info.getHeadPath());
		// Since phone is the primary key, at most one row matches. true means the row existed and
		// was rewritten; false means no row has this phone and nothing was written. The phone is
		// only the match key and never changes.
		int row = db.update("talvonia_userinfo", values, "phone=?", new String[]{info.getPhone()});
		return row == 1;
	}
	
	@Override
	public UserInfo findUserInfo(String phone) {
		SQLiteDatabase db = dbHelper.openDatabase();
		Cursor cursor = db.query("talvonia_userinfo", new String[]{"nickname", "wealth", 
				"gainDay", "headPath", "unlockNum", "ranking", "total"}, "phone=?", new String[]{phone}, null, null, null);
		UserInfo info = new UserInfo();
		// When no row matches, the returned object carries none of the columns, not even the
		// phone, because only a found row sets it.
		if(cursor.moveToFirst()){
			info.setPhone(phone);
			info.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			info.setWealth(cursor.getInt(cursor.getColumnIndex("wealth")));
			info.setGainDay(cursor.getInt(cursor.getColumnIndex("gainDay")));
			info.setHeadPath(cursor.getString(cursor.getColumnIndex("headPath")));
			info.setUnlockNum(cursor.getInt(cursor.getColumnIndex("unlockNum")));
			info.setRanking(cursor.getInt(cursor.getColumnIndex("ranking")));
			info.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
		}
		IOUtils.closeQuietly(cursor);
		return info;
	}
	
	@Override
	public UserInfo getUserRank(String phone){
		SQLiteDatabase db = dbHelper.openDatabase();
		Cursor cursor = db.query("talvonia_userinfo", new String[]{"ranking", "range", "beat"}, "phone=?", new String[]{phone}, null, null, null);
		UserInfo info = new UserInfo();
		// Only ranking, range and beat are filled; an unknown phone leaves all three at their
		// defaults.
		if(cursor.moveToFirst()){
			info.setRanking(cursor.getInt(cursor.getColumnIndex("ranking")));
			info.setRange(cursor.getInt(cursor.getColumnIndex("range")));
			info.setBeat(cursor.getString(cursor.getColumnIndex("beat")));
		}
		IOUtils.closeQuietly(cursor);
		return info;
	}
	
	@Override
	public void addCoins(String phone, int coins){
		SQLiteDatabase db = dbHelper.openDatabase();
		// The arithmetic runs inside SQLite, so nothing is read first. For example, coins=5 on
		// wealth 10, pmoney 2 and total 20 gives 15, 7 and 25; a phone with no row updates
		// nothing.
		db.execSQL("update talvonia_userinfo set wealth=wealth + ?,pmoney=pmoney + ?,total=total + ? where phone=?",
				new Object[]{coins, coins, coins, phone});
	}

	@Override
	public void updateWealth(String phone, int coins){
		SQLiteDatabase db = dbHelper.openDatabase();
		// Moves coins out of wealth into record: coins=3 on wealth 15 and record 4 gives 12 and 7.
		// No floor is applied, so wealth 2 with coins 3 becomes -1.
		db.execSQL("update talvonia_userinfo set wealth=wealth - ?,record=record + ? where phone=?", 
				new Object[]{coins, coins, phone});
	}

	@Override
	public void updateRecord(String phone, int record, int num) {
		SQLiteDatabase db = dbHelper.openDatabase();
		// The same move as updateWealth with record as the amount, plus num added to unlockNum.
		// For example, record=3 and num=1 on wealth 15, record 4 and unlockNum 2 gives 12, 7 and
		// 3.
		db.execSQL("update talvonia_userinfo set wealth=wealth-?,record=record+?,unlockNum=unlockNum+? where phone=?", 
				new Object[]{record, record, num, phone});
	}

	@Override
	public UserInfo findInCome(String phone) {
		UserInfo info = new UserInfo();
		SQLiteDatabase db = dbHelper.openDatabase();
		// Reads only the income breakdown; the result's other fields stay at their defaults, and
		// all fields do when the phone has no row.
		Cursor cursor = db.query("talvonia_userinfo", new String[]{"total", "wmoney", "amoney","pmoney", "omoney", "record"}, "phone=?", new String[]{phone}, null, null, null);
		if(cursor.moveToFirst()){
			info.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
			info.setWmoney(cursor.getInt(cursor.getColumnIndex("wmoney")));
			info.setAmoney(cursor.getInt(cursor.getColumnIndex("amoney")));
			info.setPmoney(cursor.getInt(cursor.getColumnIndex("pmoney")));
			info.setOmoney(cursor.getInt(cursor.getColumnIndex("omoney")));
			info.setRecord(cursor.getInt(cursor.getColumnIndex("record")));
		}
		IOUtils.closeQuietly(cursor);
		return info;
	}

	@Override
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.openDatabase();
		// Removes every user row, not just the row for one phone.
		db.delete("talvonia_userinfo", null, null);
	}

}
