/*
 * Holds display and identity fields for one APK file, and orders instances by APK path, ignoring
 * case, so sorting a list follows file path order.
 */
package com.garvira.comm.entry;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public class SPApkInfo implements Comparable<SPApkInfo> {
	
	public boolean installed = false;
	public String appname = "";
	public String apkpath = "";
	public String pkgname = "";
	public CharSequence desc = "";
	public Drawable icon = null;
	
	@Override
	public int compareTo(SPApkInfo another) {
		// Both paths are lowercased with Locale.CHINA before comparing, so "A.apk" and "a.apk"
		// compare equal. The fields default to "", not null.
		return this.apkpath.toLowerCase(Locale.CHINA).compareTo(another.apkpath.toLowerCase(Locale.CHINA));
	}
	
}
