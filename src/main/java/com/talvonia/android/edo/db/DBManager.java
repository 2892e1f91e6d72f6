package com.talvonia.android.edo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.util.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled city database (res/raw/city.db: tables province(id, name) and
 * city(id, province_id, name, code), code being the weather code of the city). It is copied to
 * the app's databases folder on first use and opened read-only.
 */
public class DBManager {

	private static final String DB_NAME = "city.db";

	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			copyDatabase(file);
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private void copyDatabase(File file) {
		file.getParentFile().mkdirs();
		InputStream in = context.getResources().openRawResource(R.raw.city);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			file.delete();
			throw new IllegalStateException("cannot copy " + DB_NAME, e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/** Names of all provinces, in the database order. */
	public String[] getAllProvinces() {
		Cursor cursor = database.rawQuery("select name from province order by id", null);
		try {
			String[] provinces = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				provinces[i] = cursor.getString(0);
			}
			return provinces;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Cities of the given provinces: element 0 is a String[][] of the city names per province,
	 * element 1 the String[][] of their weather codes.
	 */
	public List<String[][]> getAllCityAndCode(String[] provinces) {
		String[][] names = new String[provinces.length][];
		String[][] codes = new String[provinces.length][];
		for (int i = 0; i < provinces.length; i++) {
			Cursor cursor = database.rawQuery("select c.name, c.code from city c join province p on c.province_id = p.id"
					+ " where p.name = ? order by c.id", new String[]{provinces[i]});
			try {
				names[i] = new String[cursor.getCount()];
				codes[i] = new String[cursor.getCount()];
				for (int j = 0; cursor.moveToNext(); j++) {
					names[i][j] = cursor.getString(0);
					codes[i][j] = cursor.getString(1);
				}
			} finally {
				cursor.close();
			}
		}
		List<String[][]> result = new ArrayList<String[][]>();
		result.add(names);
		result.add(codes);
		return result;
	}

	/** Weather code of the city, or null if it is not in the database. */
	public String getCityCodeByName(String name) {
		Cursor cursor = database.rawQuery("select code from city where name = ?", new String[]{name});
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
