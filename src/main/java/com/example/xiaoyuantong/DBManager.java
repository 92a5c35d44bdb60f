/*
 * Copies a prepackaged SQLite database from a raw resource to the path that XytUtil.getDBPath
 * gives for its name. An existing file is left alone unless overwriting is requested. The database
 * field is never assigned in this class, so closeDatabase only acts if other code sets it.
 */
package com.example.xiaoyuantong;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.util.XytUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

	private Context context;
	private final int BUFFER_SIZE = 400000;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	/**
	 * 数据库文件不存在或需要覆盖时，从资源文件复制数据库
	 * 
	 * @param context
	 * @param dbname 数据库名
	 * @param sdfile 数据库资源id
	 * @param cover 是否覆盖已有文件
	 */
	public void createDatabase(Context context, String dbname, int sdfile,
			boolean cover) {
		// 数据库的绝对路径
		String DB_PATH = this.context.getPackageName();
		DB_PATH = XytUtil.getDBPath(dbname);
		File dbfile = new File(DB_PATH);
		try {
			// The copy runs when the file is missing or when cover is true; otherwise the existing
			// database file is kept as it is.
			if (!dbfile.exists() || cover) {
				DBHelper dbh = new DBHelper(context, dbname);

				InputStream is = this.context.getResources().openRawResource(
						sdfile);
				FileOutputStream fos = new FileOutputStream(DB_PATH);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					// Streams the resource in chunks of up to BUFFER_SIZE bytes until read returns
					// -1. The finally block closes both streams even if a write throws.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Context
	 * 
	 * @return
	 */
	private Context getContext() {
		return null;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (this.database != null) this.database.close();
	}
}
