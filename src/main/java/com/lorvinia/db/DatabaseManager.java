package com.lorvinia.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 共享一个数据库连接：每次 openDatabase 计数加一，closeDatabase 计数减一，减到 0 时才真正关闭。
 * 调用方每次使用前都会 initializeInstance，只有第一次传入的 helper 生效。
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		// Only the first open after the count is at zero gets the database; later opens share that
		// connection.
		if (mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		// Each openDatabase must be paired with exactly one closeDatabase.
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
