package com.lorvinia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 生成拍照等新文件的文件名。
 */
public class FileUtils {
	private static long lastTime;

	/** 按当前时间生成不重复的文件名（不含扩展名），如 IMG_20240101_093000123 */
	public static synchronized String setFileName() {
		// Strictly increasing per process. Two calls in the same millisecond 1000 get 1000 and
		// 1001, so the names differ.
		long now = System.currentTimeMillis();
		if (now <= lastTime) {
			now = lastTime + 1;
		}
		lastTime = now;
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date(now));
	}
}
