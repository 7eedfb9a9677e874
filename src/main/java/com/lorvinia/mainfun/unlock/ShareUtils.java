package com.lorvinia.mainfun.unlock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序锁设置：手势锁、指纹锁是否开启，以及设置好的手势图案。
 */
public class ShareUtils {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("unlock", Context.MODE_PRIVATE);
	}

	public static boolean getIsLock(Context context) {
		return sp(context).getBoolean("isLock", false);
	}

	public static void setIsLock(Context context, boolean isLock) {
		// commit writes at once, so the value is there for the next read.
		sp(context).edit().putBoolean("isLock", isLock).commit();
	}

	public static boolean getIsFingerprintLock(Context context) {
		return sp(context).getBoolean("isFingerprintLock", false);
	}

	public static void setIsFingerprintLock(Context context, boolean isLock) {
		sp(context).edit().putBoolean("isFingerprintLock", isLock).commit();
	}

	public static String getLockPattern(Context context) {
		return sp(context).getString("lockPattern", "");
	}

	/** 保存手势图案（依次经过的点序号，如 "0125"） */
	public static void setLockPattern(Context context, String pattern) {
		sp(context).edit().putString("lockPattern", pattern).commit();
	}
}
