package com.example.risenstapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 应用包相关工具
 */
public class PackageUtil {

	/**
	 * 是否有已安装的应用能打开该intent
	 */
	public static boolean queryIntentActivity(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the set
		// startActivity resolves against.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
