/*
 * Opens a shared SQLite database through a helper kept for the application context, and creates
 * its five tables from ItemDAO's SQL when the file is first made. Each getDatabase call adds a
 * reference, so every caller can close its own.
 */
package com.dorrirel.cloudmoney.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 資料庫建立與開啟，表格定義來自ItemDAO
 */
public class MyDBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "cloudmoney.db";
	public static final int VERSION = 1;

	private static MyDBHelper helper;
	private static Context helperContext;

	public MyDBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * 每次呼叫多取一個參考，ItemDAO.close()只放掉自己的那一個，其他DAO的資料庫仍可使用
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// 每個Application一個helper
		if (helperContext != context.getApplicationContext()) {
			// The helper is rebuilt only when a different application context arrives, so all
			// callers in one application share it.
			helperContext = context.getApplicationContext();
			helper = new MyDBHelper(helperContext);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// Without this extra reference, one caller closing the shared database object would close
		// it for every other holder.
		db.acquireReference();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so edits to these statements do not
		// reach an existing database.
		db.execSQL(ItemDAO.DATABASE_MAIN_RECORD);
		db.execSQL(ItemDAO.DATABASE_RECORD_DETAIL);
		db.execSQL(ItemDAO.DATABASE_BUDGET_TABLE);
		db.execSQL(ItemDAO.DATABASE_RECORD_TYPE);
		db.execSQL(ItemDAO.DATABASE_INVOICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
