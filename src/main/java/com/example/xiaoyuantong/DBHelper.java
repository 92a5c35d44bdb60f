/*
 * Opens SQLite databases stored as files in the shared data folder rather than the app's private
 * database folder; passing a full path as the name makes SQLiteOpenHelper use that file. The
 * version is fixed at 1, and onCreate and onUpgrade do nothing, so the file must already contain
 * its tables.
 */
package com.example.xiaoyuantong;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.util.XytUtil;

import java.io.File;

/**
 * 打开数据目录中的数据库文件（XytUtil.getDBPath），不建表
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name) {
		super(context, XytUtil.getDBPath(name), null, 1);
		// The folder can be created after super() because SQLiteOpenHelper only opens the file
		// later, on the first getReadableDatabase or getWritableDatabase call.
		new File(XytUtil.getPathCommonlyUse()).mkdirs();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
