/*
 * Declares storage for ad wallpapers. It covers single and bulk saves, lookups of the next,
 * current or usable entry, listing of ids and counts, and deletes and updates, all scoped by phone
 * or user id plus an entry id.
 */
package com.talvonia.android.edo.db.dao;

import com.talvonia.android.edo.model.Wallpaper;

import java.util.List;

/**
 * Access to talvonia_wallpaper, where each ad row is scoped by phone.
 */
public interface WallpaperDao {

	void save(Wallpaper wallpaper);
	
	void saveAds(List<Wallpaper> ads);
	
	Wallpaper findNext(String phone);
	
	Wallpaper findUseNow(String phone, int currentId);
	
	List<Wallpaper> findCanUse(String phone);
	
	boolean isColumnExist(String phone, int currentId);
	
	String getAdsIds(String phone);
	
	List<Wallpaper> getAds(String phone, String id);
	
	int getCount(String phone);
	
	void deleteAds(String phone, Object id);
	
	void deleteUsed(String phone, int currentId);
	
	void updateOpenTime(String phone, Object time, Object id);
	
	void clearMoney(String userId, Object ids);
	
}
