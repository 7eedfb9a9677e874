/*
 * Holds a database folder path under external storage, resolved once at class load, and a database
 * file name.
 */
package com.example.risenstapp.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径工具类
 */
public class UtilPath {

	private static File sdcard_path = Environment.getExternalStorageDirectory();
	public static String DATABASE_PATH = sdcard_path.getPath()+"/risen/db";// 数据库路径
	public static String DATABASE_FILENAME = "risendb_YH";
}
