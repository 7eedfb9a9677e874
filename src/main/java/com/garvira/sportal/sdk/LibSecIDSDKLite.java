/*
 * Lets a host app ask a separately installed companion app, named by SECID_PKGNAME, to log in, log
 * out, make a token, authorize an app or issue an auth code. The interactive path builds a request
 * Bundle, has launchSecID add the command, time and caller package, and starts the companion's
 * main activity for result from an Activity or either Fragment type, returning 0 or an ERR_ code.
 * The silent path calls the companion's content provider off the main thread and hands the outcome
 * to an OnLibSecIDSDKCallback. The public interactive entry points store the application context
 * in mContext, and getLaunchAuthCodeImpl reads it, so one of them must run first.
 */
package com.garvira.sportal.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.secid.SPSecIDClient;

import java.util.Locale;

public class LibSecIDSDKLite {
		
	/**
	 * Application context saved by each public interactive entry point; getLaunchAuthCodeImpl
	 * reads it to look up the target package signature, and it stays null until one of those entry
	 * points has run.
	 */
	private static Context mContext = null;
	
	public static final String SECID_PKGNAME = "com.garvira.secid";	
	/**
	 * Explicit component that launchSecID starts, and that the silent paths start when the
	 * companion's provider is not answering.
	 */
	private static final String SECID_MAIN_ACTIVITY = SECID_PKGNAME + ".activity.HomeActivity";
	
	// Launch mode request
	public static final int REQUEST_CODE_LOGIN = 0x8cb5;
	public static final int REQUEST_CODE_LOGOUT = 0x8cb6;
	public static final int REQUEST_CODE_AUTH_APP = 0x8cb7;
	public static final int REQUEST_CODE_GEN_TOKEN = 0x8cb8;
	public static final int REQUEST_CODE_GET_AUTHCODE = 0x8cb9;
	
	/**
	 * Returned by the interactive methods, with 0 meaning success, and passed as errcode to the
	 * silent callbacks; LAUNCH_FAILED also covers a request object of an unsupported type.
	 */
	public static final int ERR_SECID_LAUNCH_FAILED = 0x0f000001; // 无法启动
	public static final int ERR_SECID_NOT_INSTALLED = 0x0f000002; // 尚未安装
	public static final int ERR_SECID_UNKOWN = 0x0f000003;		  // 未知错误

	private static final String REQUEST_CMD_LOGIN = "login";
	private static final String REQUEST_CMD_LOGOUT = "logout";
	public static final String REQUEST_CMD_AUTH_APP = "authorize_app";
	public static final String REQUEST_CMD_GEN_TOKEN = "generate_token";
	public static final String REQUEST_CMD_GET_AUTHCODE = "get_authcode";
		
	/**
	 * The command, time and caller package keys are written after the caller's data in launchSecID
	 * and silentInvoke, but before it in silentInvokeMsg, where the caller's data wins.
	 */
	public static final String KEY_REQUEST_CMD = "secid_requset_cmd";	
	public static final String KEY_REQUEST_TIME = "secid_request_time";
	public static final String KEY_REQUEST_PKGNAME = "secid_requset_pkgname";
	/**
	 * Host, port and username are always sent as strings; the port falls back to "443" when it is
	 * not positive on the interactive path and when it is negative on the silent paths.
	 */
	public static final String KEY_SECID_HOST = "secid_svr_host";
	public static final String KEY_SECID_PORT = "secid_svr_port";
	public static final String KEY_SECID_USERNAME = "secid_username";
	public static final String KEY_SECID_PASSWORD = "secid_password";

	public static final String KEY_SECID_VERIFY_CODE = "secid_verify_code";
	public static final String KEY_SECID_AUTHCODE = "secid_authcode";
	public static final String KEY_SECID_AUTHCODE_TTL = "secid_authcode_ttl";
	public static final String KEY_SECID_APP_QRCODE = "secid_app_qrcode"; // 应用认证参数: 二维码
	public static final String KEY_SECID_APP_UNAME = "secid_app_uname";   // 应用认证参数: 用户名
	public static final String KEY_SECID_APP_PASSW = "secid_app_passw";   // 应用认证参数: 口令
	public static final String KEY_SECID_APP_PKGNAME = "secid_app_pkgname";   // 应用认证参数: PKGNAME
	public static final String KEY_SECID_APP_SIGHASH = "secid_app_sighash";   // 应用认证参数: SIGHASH
	public static final String KEY_SECID_POPUP = "secid_popup";

	/**
	 * Keys for token results; the KEY_SECID_ aliases below hold these same strings.
	 */
	public static final String KEY_TOTP_TOKEN = "totp_token";
	public static final String KEY_TOTP_EXPIRES = "totp_expires";	
	
	// 动态口令 API 返回字段
	public static final String KEY_SECID_TOTP_TOKEN = KEY_TOTP_TOKEN;
	public static final String KEY_SECID_TOTP_EXPIRES = KEY_TOTP_EXPIRES;
	
	/**
	 * Read from the provider's reply in silentInvoke; a missing errcode counts as 0 and a missing
	 * errmsg as an empty string.
	 */
	public static final String KEY_SECID_ERRCODE = "secid_errcode";
	public static final String KEY_SECID_ERRMSG = "secid_errmsg";
	
	/**
	 * Counts the companion as installed whenever the package manager knows its package; only
	 * NameNotFoundException maps to false.
	 */
	private static boolean secIDInstalled(Context context) {
	    try {
	        PackageManager pm = context.getPackageManager();  
	        pm.getPackageInfo(SECID_PKGNAME, PackageManager.GET_ACTIVITIES); 
	    }  
	    catch (PackageManager.NameNotFoundException e) {  
	        return false;  
	    }  	 
	    return true;  
	}
	
	/**
	 * Probes the companion's provider with a "probe" call; only an IllegalArgumentException whose
	 * message starts with the unknown-URI text means not running, while a normal return or any
	 * other IllegalArgumentException counts as running.
	 */
	private static boolean secIDRunning(Context context) {
		Uri uri = Uri.parse("content://com.garvira.secid.provider");
		try {				
			context.getContentResolver().call(uri, "probe", null, null);
		}
		catch (IllegalArgumentException ex) {
			if (ex.getMessage().startsWith("Unknown URI content://")) {
				return false;
			}
		}		
		return true;
	}
	
	/**
	 * Finds the hosting Activity from reqObj, builds an explicit intent to the companion and
	 * starts it for result under the given request code; returns 0 on success,
	 * ERR_SECID_NOT_INSTALLED when the start fails and the package is absent, and
	 * ERR_SECID_LAUNCH_FAILED otherwise.
	 */
	private static int launchSecID(Object reqObj, String cmd, Bundle data, int reuestCode) {
		int ret = ERR_SECID_LAUNCH_FAILED;
		
		Activity activity = null;
		boolean hasv4 = true;
		
		// If the support Fragment type check throws, support fragments count as unavailable and
		// such objects fall through to the failure return.
		try {
			hasv4 = (reqObj instanceof Fragment);
		}
		catch (Exception ex) {
			hasv4 = false;
		}
		
		// Activity is checked first, then the framework Fragment, then the support Fragment; any
		// other object returns ERR_SECID_LAUNCH_FAILED without starting anything.
		if (reqObj instanceof Activity) {
			activity = (Activity)reqObj;
		}
		else if (reqObj instanceof android.app.Fragment) {
			activity = ((android.app.Fragment)reqObj).getActivity();
		}
		else {
			if (hasv4 && (reqObj instanceof Fragment)) {
				activity = ((Fragment)reqObj).getActivity();
			}
			else {
				return ret;
			}			
		}
		
		try {			
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(SECID_PKGNAME, SECID_MAIN_ACTIVITY));
			if (data != null) {
				intent.putExtras(data);
			}
		
			// These extras go in after the caller's data, so they replace any keys of the same
			// name it carried; the caller package is stored under two keys.
			intent.putExtra(KEY_REQUEST_CMD, cmd);
			intent.putExtra(KEY_REQUEST_TIME, System.currentTimeMillis());
			intent.putExtra("package_name", activity.getPackageName());
			intent.putExtra(KEY_REQUEST_PKGNAME, activity.getPackageName());	
			
			// Starting from the fragment itself sends the result to that fragment's
			// onActivityResult, not only to the host Activity's.
			if (reqObj instanceof android.app.Fragment) {
				((android.app.Fragment)reqObj).startActivityForResult(intent, reuestCode);
			}
			else if (hasv4 && (reqObj instanceof Fragment)) {
				((Fragment)reqObj).startActivityForResult(intent, reuestCode);
			}
			else {
				activity.startActivityForResult(intent, reuestCode);
			}
			
			ret = 0;
		} catch (Exception e) {
			// Any start failure, such as no matching activity, is classified by checking whether
			// the companion package is installed.
			if (secIDInstalled(activity)) {
				ret = ERR_SECID_LAUNCH_FAILED;
			}
			else {
				ret = ERR_SECID_NOT_INSTALLED;
			}
		}	
		
		return ret;
	}
	
	/**
	 * Stores null as an empty string, so the key is always present.
	 */
	private static void putBundleStr(Bundle bundle, String name, String value) {
		bundle.putString(name, value == null ? "" : value);
	}
	
	/**
	 * Writes the int as a string and replaces zero or negative values with defv; for example, 0
	 * with "443" gives "443", and 8443 gives "8443".
	 */
	private static void putBundleInt(Bundle bundle, String name, int value, String defv) {
		bundle.putString(name, value > 0 ? String.valueOf(value) : defv);
	}
	
	/**
	 * Builds username@host:port, with nulls turned into empty strings and a non-positive port
	 * turned into 443; for example, ("h", 0, "u") gives "u@h:443".
	 */
	private static String formatUserID(String svr_host, int svr_port, String username) {
		return String.format(Locale.ENGLISH, "%s@%s:%d", 
				username == null ? "" : username,
				svr_host == null ? "" : svr_host,
				svr_port > 0 ? svr_port : 443);
	}
	
	private static int generateTokenImpl(Object reqObj, String svr_host, int svr_port, String username) {
		Bundle data = new Bundle();
		putBundleStr(data, KEY_SECID_HOST, svr_host);
		putBundleInt(data, KEY_SECID_PORT, svr_port, "443");
		putBundleStr(data, KEY_SECID_USERNAME, username);
		return launchSecID(reqObj, REQUEST_CMD_GEN_TOKEN, data, REQUEST_CODE_GEN_TOKEN);
	}
	
	private static int authorizeAppImpl(Object reqObj, String svr_host, int svr_port, String username,
			String qrcode, String app_uname, String app_passw) {		
				
		Bundle data = new Bundle();
		putBundleStr(data, KEY_SECID_HOST, svr_host);
		putBundleInt(data, KEY_SECID_PORT, svr_port, "443");
		putBundleStr(data, KEY_SECID_USERNAME, username);
		putBundleStr(data, KEY_SECID_APP_QRCODE, qrcode);
		putBundleStr(data, KEY_SECID_APP_UNAME, app_uname);
		putBundleStr(data, KEY_SECID_APP_PASSW, app_passw);
		
		return launchSecID(reqObj, REQUEST_CMD_AUTH_APP, data, REQUEST_CODE_AUTH_APP);
	}
	
	private static int getLaunchAuthCodeImpl(Object reqObj, String svr_host, int svr_port, String username,
			String pkgname, boolean popup) {
		
		Bundle data = new Bundle();
		putBundleStr(data, KEY_SECID_HOST, svr_host);
		putBundleInt(data, KEY_SECID_PORT, svr_port, "443");
		putBundleStr(data, KEY_SECID_USERNAME, username);
		putBundleStr(data, KEY_SECID_APP_PKGNAME, pkgname);
		// The signature of pkgname is read through mContext, so a public entry point must have set
		// mContext before this runs; popup is sent as "1" or "0".
		putBundleStr(data, KEY_SECID_APP_SIGHASH, SPStringUtil.md5(SPSystemUtil.getSignature(mContext, pkgname)));
		putBundleStr(data, KEY_SECID_POPUP, popup ? "1" : "0");
		
		return launchSecID(reqObj, REQUEST_CMD_GET_AUTHCODE, data, REQUEST_CODE_GET_AUTHCODE);
	}
	
	/**
	 * Login can only start from an Activity; the password travels in the intent extras, and the
	 * verify code is always sent empty.
	 */
	public static int login(Activity activity, String svr_host, int svr_port, String username, String password) {
		mContext = activity.getApplicationContext();
		
		Bundle data = new Bundle();
		putBundleStr(data, KEY_SECID_HOST, svr_host);
		putBundleInt(data, KEY_SECID_PORT, svr_port, "443");
		putBundleStr(data, KEY_SECID_USERNAME, username);
		putBundleStr(data, KEY_SECID_PASSWORD, password);
		putBundleStr(data, KEY_SECID_VERIFY_CODE, "");
		return launchSecID(activity, REQUEST_CMD_LOGIN, data, REQUEST_CODE_LOGIN);
	}
	
	/**
	 * Sends no server or user fields; the companion receives only the command, the time and the
	 * caller's package.
	 */
	public static int logout(Activity activity, String svr_host, int svr_port, String username) {
		mContext = activity.getApplicationContext();
		return launchSecID(activity, REQUEST_CMD_LOGOUT, null, REQUEST_CODE_LOGOUT);
	}
	
	public static int generateToken(Activity activity, String svr_host, int svr_port, String username) {
		mContext = activity.getApplicationContext();
		return generateTokenImpl(activity, svr_host, svr_port, username);
	}
	
	public static int generateToken(android.app.Fragment fragment, String svr_host, int svr_port, String username) {
		mContext = fragment.getActivity().getApplicationContext();
		return generateTokenImpl(fragment, svr_host, svr_port, username);
	}
	
	public static int generateToken(Fragment fragment, String svr_host, int svr_port, String username) {
		mContext = fragment.getActivity().getApplicationContext();
		return generateTokenImpl(fragment, svr_host, svr_port, username);
	}
	
	/**
	 * The Fragment overloads need an attached fragment, because getActivity supplies the
	 * application context.
	 */
	public static int authorizeApp(android.app.Fragment fragment, String svr_host, int svr_port, String username,
			String qrcode, String app_uname, String app_passw) {
		mContext = fragment.getActivity().getApplicationContext();
		return authorizeAppImpl(fragment, svr_host, svr_port, username, qrcode, app_uname, app_passw);
	}

	public static int authorizeApp(Fragment fragment, String svr_host, int svr_port, String username,
			String qrcode, String app_uname, String app_passw) {
		mContext = fragment.getActivity().getApplicationContext();
		return authorizeAppImpl(fragment, svr_host, svr_port, username, qrcode, app_uname, app_passw);
	}
	
	public static int authorizeApp(Activity activity, String svr_host, int svr_port, String username,
			String qrcode, String app_uname, String app_passw) {
		mContext = activity.getApplicationContext();
		return authorizeAppImpl(activity, svr_host, svr_port, username, qrcode, app_uname, app_passw);
	}
	
	public static int getLaunchAuthCode(android.app.Fragment fragment, String svr_host, int svr_port, String username,
			String pkgname, boolean popup) {
		mContext = fragment.getActivity().getApplicationContext();
		return getLaunchAuthCodeImpl(fragment, svr_host, svr_port, username, pkgname, popup);
	}
	
	public static int getLaunchAuthCode(Fragment fragment, String svr_host, int svr_port, String username,
			String pkgname, boolean popup) {
		mContext = fragment.getActivity().getApplicationContext();
		return getLaunchAuthCodeImpl(fragment, svr_host, svr_port, username, pkgname, popup);
	}
		
	public static int getLaunchAuthCode(Activity activity, String svr_host, int svr_port, String username,
			String pkgname, boolean popup) {
		mContext = activity.getApplicationContext();
		return getLaunchAuthCodeImpl(activity, svr_host, svr_port, username, pkgname, popup);
	}	
			
	/**
	 * Checks install and running state, builds the request with defaults and lets data override
	 * them, then hands off to SPSecIDClient.request; if the companion is missing, the callback
	 * gets ERR_SECID_NOT_INSTALLED and nothing is sent.
	 */
	private static void silentInvokeMsg(Context context, String cmd, String svr_host, int svr_port, String username, 
			Bundle data, final OnLibSecIDSDKCallback callback) {
		if (!secIDInstalled(context)) {
			if (callback != null) {
				callback.onLibSecIDSDKResponse(ERR_SECID_NOT_INSTALLED, "请安装并运行 360ID", null);
			}
			return;
		}
		
		// A companion that is not answering is started and then given sleepEx(2000) to come up;
		// this check and wait happen on the calling thread, even the main thread.
		if (!secIDRunning(context)) {			
			SPIntentUtil.loadApp(context, SECID_PKGNAME, SECID_MAIN_ACTIVITY, null);
			SPSystemUtil.sleepEx(2000);
		}
		
		final Bundle reqdata = new Bundle();
		reqdata.putString(KEY_SECID_HOST, SPStringUtil.opt(svr_host));
		// Only a negative port becomes "443" here, so 0 is sent as "0", unlike with putBundleInt.
		reqdata.putString(KEY_SECID_PORT, svr_port < 0 ? "443" : String.valueOf(svr_port));
		reqdata.putString(KEY_SECID_USERNAME, SPStringUtil.opt(username));
		reqdata.putString(KEY_REQUEST_CMD, SPStringUtil.opt(cmd));
		reqdata.putString(KEY_REQUEST_TIME, "" + System.currentTimeMillis());
		reqdata.putString(KEY_REQUEST_PKGNAME, context.getPackageName());
		if (data != null) {
			reqdata.putAll(data); // Override
		}
		
		// On the main thread the request moves to a new thread; otherwise it runs on the caller's
		// thread.
		if (SPSystemUtil.isRunInMainThread()) {			
			new Thread() {
				@Override
				public void run() {
					SPSecIDClient.request(context,
							reqdata.getString(KEY_REQUEST_CMD),
							reqdata,
							callback);
				}
			}.start();
		}
		else {
			SPSecIDClient.request(context,
					reqdata.getString(KEY_REQUEST_CMD),
					reqdata,
					callback);
		}
	}
	
	/**
	 * Runs a command through the companion's content provider and reports errcode, errmsg and the
	 * reply Bundle to the callback on the main thread.
	 */
	private static void silentInvoke(final Context context, final String cmd, final String svr_host, final int svr_port, final String username, 
			final Bundle data, final OnLibSecIDSDKCallback callback) {
		
		// On the main thread it restarts itself on a new thread, so the install probe, the wait
		// and the provider call do not block the UI; the early return ends the main-thread pass.
		if (SPSystemUtil.isRunInMainThread()) {
			new Thread() {					
				@Override
				public void run() {
					silentInvoke(context, cmd, svr_host, svr_port, username, data, callback);
				};
			}.start();
			return;
		}
		
		SilentResult result = new SilentResult();
		if (!secIDInstalled(context)) {			
			result.errcode = ERR_SECID_NOT_INSTALLED;
			result.errmsg = "请安装并运行 360ID";
		}
		else {			
			if (!secIDRunning(context)) {
				SPIntentUtil.loadApp(context, SECID_PKGNAME, SECID_MAIN_ACTIVITY, null);
				SPSystemUtil.sleepEx(2000);
			}
							
			try {
				Bundle reqdata = new Bundle();
				// Caller data goes in first and the fixed fields after, so data cannot override
				// host, port, username, command, time or package.
				if (data != null) {
					reqdata.putAll(data);
				}
				reqdata.putString(KEY_SECID_HOST, SPStringUtil.opt(svr_host));
				reqdata.putString(KEY_SECID_PORT, svr_port < 0 ? "443" : String.valueOf(svr_port));
				reqdata.putString(KEY_SECID_USERNAME, username);
				reqdata.putString(KEY_REQUEST_CMD, cmd);
				reqdata.putString(KEY_REQUEST_TIME, "" + System.currentTimeMillis());
				reqdata.putString(KEY_REQUEST_PKGNAME, context.getPackageName());
				
				ContentResolver resolver = context.getContentResolver();
		        Uri uri = Uri.parse("content://com.garvira.secid.provider");
				// The command is the provider's method name, with no argument; a null reply is
				// turned into an exception so that it reports ERR_SECID_UNKOWN.
				result.rspdata = resolver.call(uri, cmd, null, reqdata);
				if (result.rspdata != null) {
					result.errcode = result.rspdata.getInt(KEY_SECID_ERRCODE, 0);
					result.errmsg = result.rspdata.getString(KEY_SECID_ERRMSG, "");
				}
				else {
					throw new Exception("不支持的请求");
				}
			}
			catch (Exception ex) {
				PLog.v(ex);
				// An unknown-URI IllegalArgumentException means the provider is not available and
				// maps to ERR_SECID_LAUNCH_FAILED; every other failure maps to ERR_SECID_UNKOWN
				// with its message.
				if (ex instanceof IllegalArgumentException && ex.getMessage().startsWith("Unknown URI content://")) {
					result.errcode = ERR_SECID_LAUNCH_FAILED;
					result.errmsg = "请先运行 360ID";
				}
				else {
					result.errcode = ERR_SECID_UNKOWN;
                    result.errmsg = "未知错误[" + ex.getLocalizedMessage() + "]";
				}
			}			
		}
		
		// The result rides in the SPRunnable as mUserObject and is posted to the main thread with
		// a delay argument of 10; with no callback the result is dropped.
		if (callback != null) {
			SPIntentUtil.runOnMainThread(new SPRunnable<SilentResult>(result) {
				@Override
				public void run() {
					callback.onLibSecIDSDKResponse(mUserObject.errcode, mUserObject.errmsg, mUserObject.rspdata);
				}
			}, 10);
		}
	}
	
	/**
	 * Unlike getLaunchAuthCode, this needs no Activity or Fragment, leaves mContext unchanged and
	 * sends no popup flag; silentInvoke adds the host, port and username.
	 */
	public static void silentGetLaunchAuthCode(Context context, String svr_host, int svr_port, String username,
			String pkgname, final OnLibSecIDSDKCallback callback) {
		
		Bundle data = new Bundle();
		putBundleStr(data, KEY_SECID_APP_PKGNAME, pkgname);
		// The signature is read with the context argument.
		putBundleStr(data, KEY_SECID_APP_SIGHASH, SPStringUtil.md5(SPSystemUtil.getSignature(context, pkgname)));
		
		silentInvoke(context, REQUEST_CMD_GET_AUTHCODE, svr_host, svr_port, username, data, callback);	
	}
			
	/**
	 * Carries one silent call's outcome to the main thread; the defaults mean success, with an
	 * empty message and no data.
	 */
	private static class SilentResult {
		int errcode = 0;
		String errmsg = "";
		Bundle rspdata = null;
	}
	
	/**
	 * Receives silent call results; when called from silentInvoke it runs on the main thread, and
	 * rspdata is null whenever no reply Bundle came back.
	 */
	public interface OnLibSecIDSDKCallback {
		void onLibSecIDSDKResponse(int errcode, String errmsg, Bundle rspdata);
	}
}
