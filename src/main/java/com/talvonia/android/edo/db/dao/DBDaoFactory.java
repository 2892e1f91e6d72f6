/*
 * Single entry point that hands out the three DAO implementations for a context. The user DAO
 * comes back as one shared object, while each call for the ad-used DAO builds a new one over the
 * same DBHelper.
 */
package com.talvonia.android.edo.db.dao;

import android.content.Context;

import com.talvonia.android.edo.db.dao.impl.AdUsedDaoImpl;
import com.talvonia.android.edo.db.dao.impl.UserDaoImpl;
import com.talvonia.android.edo.db.dao.impl.WallpaperDaoImpl;

public class DBDaoFactory {
	
	public static UserDao getUserDao(Context context){
		return UserDaoImpl.getInstance(context);
	}
	
	public static WallpaperDao getWallpaperDao(Context context){
		return WallpaperDaoImpl.getInstance(context);
	}
	
	public static AdUsedDao getAdUsedDao(Context context){
		return AdUsedDaoImpl.getInstance(context);
	}

}
