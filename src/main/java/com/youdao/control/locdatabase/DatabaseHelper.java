package com.youdao.control.locdatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**  
 * @desc:数据库帮助类
 * @ClassName: DatabaseHelper
 * 
*/
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String NAME = "controlcarlocal.db";
	/**
	 * Raising this number makes existing installs run onUpgrade.
	 */
	private static final int version = 14;// 当前数据库版本 

	public DatabaseHelper (Context context) {
		super(context, NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建所有表
		createTable4User(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade adds DEVICEDID if the table does not have it yet. New installs already get that
		// column from onCreate.
		if (newVersion > oldVersion) {
			Cursor cursor = db.rawQuery("SELECT * FROM ALBUMS LIMIT 0", null);
			boolean hasColumn;
			try {
				hasColumn = cursor.getColumnIndex("DEVICEDID") >= 0;
			} finally {
				cursor.close();
			}
			if (!hasColumn) {
				db.execSQL("ALTER TABLE ALBUMS ADD COLUMN DEVICEDID TEXT");
			}
		}
	}

	/**
	 * @desc:创建 ALBUMS 表
	 * @param db
	 */
	
	private void createTable4User(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS lets this run against an existing table without failing.
			String sql = "CREATE TABLE IF NOT EXISTS ALBUMS (NAME TEXT, BLUEADDRESS TEXT, CUSTOMERID TEXT, ID TEXT, PLATE TEXT, DEVICEDID TEXT)";
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
