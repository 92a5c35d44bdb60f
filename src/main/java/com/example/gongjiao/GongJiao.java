/*
 * Holds the province list and the city-name-to-code map in static fields shared by all instances,
 * loaded once from newbst.db. load runs from the constructor and again before each getCity lookup.
 * It returns at once when plist is already set or the file is missing, so it keeps retrying until
 * newbst.db exists. It is synchronized because callers such as MapResult construct this class on
 * worker threads.
 */
package com.example.gongjiao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公交城市：省份列表与城市名到数据库代码的对应，读自 newbst.db（由 MainActivity 从 R.raw.weather 写入）
 */
public class GongJiao {

	/** 省份，顺序同 BusUtils.getCity(int)；newbst.db 写好之前为 null */
	public static String[] plist;
	public static String[] busmethod = { "在线查询", "离线查询" };
	public static int[] busmethodimg = { R.drawable.online, R.drawable.offline };

	private static HashMap<String, String> citycode = new HashMap<String, String>();

	public GongJiao() {
		load();
	}

	private static synchronized void load() {
		String path = XytUtil.getDBPath("newbst.db");
		// plist is assigned last, so it acts as the loaded flag; a load that fails midway leaves
		// it null and is tried again on the next call.
		if (plist != null || !new File(path).exists()) {
			return;
		}
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery("select name, code from city", null);
			while (cursor.moveToNext()) {
				citycode.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
			ArrayList<String> provinces = new ArrayList<String>();
			cursor = db.rawQuery("select name from province order by id", null);
			while (cursor.moveToNext()) {
				provinces.add(cursor.getString(0));
			}
			cursor.close();
			db.close();
			plist = provinces.toArray(new String[provinces.size()]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 城市名对应的数据库代码，未知时为 null */
	public String getCity(String cityName) {
		load();
		return citycode.get(cityName);
	}
}
