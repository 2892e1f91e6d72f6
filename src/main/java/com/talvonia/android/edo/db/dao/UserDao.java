/*
 * Declares the operations on stored user profiles: inserting a profile, updating it whole,
 * adjusting coin amounts across the wealth, record and income columns, and partial reads that each
 * fill only some fields of the returned UserInfo.
 */
package com.talvonia.android.edo.db.dao;

import com.talvonia.android.edo.model.UserInfo;

/**
 * Access to talvonia_userinfo, one row per phone.
 */
public interface UserDao {

	void save(UserInfo info);
	
	boolean updateInfo(UserInfo info);
	
	void addCoins(String phone, int coins);
	
	void updateWealth(String phone, int coins);
	
	void updateRecord(String phone, int record, int num);
	
	UserInfo findUserInfo(String phone);

	UserInfo findInCome(String phone);
	
	UserInfo getUserRank(String phone);
		
	void deleteAll();
	
}
