/*
 * Bridges Java and the native "secure_portal" library, which is loaded once when the class
 * initializes. The native methods are declared here. The static Java methods give native code
 * device and app values and forward its events as local broadcasts. Load failures are printed and
 * otherwise ignored.
 */
package com.garvira.sportal.jni;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;

public class LibSecurePortal {
	public static final String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";
	
	private static boolean tunnelHooked = false;
	private static boolean vspaceHooked = false;
	
	public static native int nativeExeCmd(String binName, String param, byte[] out, int outlen);
	public static native int nativeGetPort(int type, String host, int port);
	public static native int nativeTunnelHook(int state);
	public static native void nativeVSpaceControl(String name, String value);
	
	/**
	 * Starts from "" before any lookup, so unknown keys, a null key (its equals call throws inside
	 * the try) and any exception in a branch all yield "".
	 */
	public static String jniGetValue(Context context, String key) {
		String valueStr = null;
		try {
			valueStr = "";
			if(key.equals("packagename")) {
				valueStr = SPApplication.getPkgName(context);
			} else if(key.equals("android_id")) {
				valueStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else if(key.equals("wifi_mac")) {
				WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// Colons become dashes, so "aa:bb:cc:dd:ee:ff" is returned as "aa-bb-cc-dd-ee-ff".
				String accessMac = wimanager.getConnectionInfo().getMacAddress().replace(':', '-');
				valueStr = accessMac;
			} else if(key.equals("private_dir")) {
				valueStr = context.getFilesDir().getAbsolutePath();
			} else if(key.equals("sdcard")) {
				String statu=android.os.Environment.getExternalStorageState();
				// The "sdcard" path is returned only when storage is mounted, read-only mounts
				// included; otherwise the result stays "".
				if (statu.equals(android.os.Environment.MEDIA_MOUNTED) ||  
			            statu.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
					valueStr = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
			} else if(key.equals("extsdcard")) {
				String extSD = SPFileUtil.getExtSdCardPath(context);
				valueStr = SPStringUtil.opt(extSD);
			}
		} catch (Exception e) {
		}
		return valueStr;
	}
	
	public static void jniNotifyCallback(String topic, String content) {
		PLog.v("LibSecurePortal.jniNotifyCallback topic=%s, content=%s", topic, content);
		Context ctx = SPApplication.appContext();
		if(ctx != null) {
			Bundle bundle = new Bundle();
			bundle.putString("topic", topic);
			bundle.putString("content", content);
			// Receivers of ACTION_SESSION_NOTIFY read the values under the "topic" and "content"
			// keys.
			SPIntentUtil.sendLocalBroadcast(SPApplication.appContext(), ACTION_SESSION_NOTIFY, bundle);
		}
	}
	
	/**
	 * Any Throwable is dropped without logging, unlike loadLib.
	 */
	public static void systemLoadLibrary(String libName) {
		try {
			System.loadLibrary(libName);
		} catch (Throwable e) {
		}
	}
	
	static {
		// Runs once during class initialization, before any static member of the class is used.
		loadLib();
	}

	private static synchronized void loadLib(){
		try {
			System.loadLibrary("secure_portal");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
