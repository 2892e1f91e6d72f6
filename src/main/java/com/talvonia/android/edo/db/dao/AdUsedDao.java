/*
 * Stores and reads ad-usage records, grouped by uid.
 */
package com.talvonia.android.edo.db.dao;

import com.talvonia.android.edo.model.AdUsed;

import java.util.List;

public interface AdUsedDao {

	void save(AdUsed ad);
	
	List<AdUsed> findByUid(String uid);
	
	boolean isNotEmpty(String uid);
	
	void deleteAll();
	
}
