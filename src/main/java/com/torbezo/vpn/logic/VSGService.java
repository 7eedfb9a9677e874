/*
 * Starts, stops and shares VPN sessions by sending intents to CharonVpnService, either from a
 * configured instance or through static calls that check a Bundle of credentials first. For shared
 * login and logout it lists running CharonVpnService instances in other packages signed with the
 * same certificate. It binds to them one at a time through GetSharedAuthInfoConnection and asks
 * each over IAuthInfo whether it is authenticated. The walk is driven by static state (a package
 * list, a current index and a context for each direction), which checkServiceLoop,
 * onServiceConnected and backgroundUpdatesharedState advance in turn. Results reach callers
 * through StateListener and SharedLoginCallback, posted on sHandler.
 */
package com.torbezo.vpn.logic;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torbezo.vpn.certinstaller.CredentialHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VSGService {
	final private static String TAG= VSGService.class.getSimpleName();

	/**
	 * Static, so each constructor overwrites the context that every instance's authStart and
	 * logout use.
	 */
	private static Context mContext;
	/**
	 * Per-instance settings; authStart(Bundle) lets these override the caller's bundle.
	 */
	private Bundle mBundle = new Bundle();

	private static StateListener sCallback;
	private static SharedLoginCallback sSharedLoginCallback;
	/**
	 * Created when the class initializes, so posted callbacks run on the Looper of the thread that
	 * first loads this class.
	 */
	private static Handler sHandler = new Handler();
	private static String sSDKVersion="Version 1.0.2";
	
	/**
	 * Saved by sharedLogin and logout(Context, String); the bind chain, startService and
	 * logout(boolean) all read them later, so those entry points must run first.
	 */
	private static Context sStartServiceContext;
	private static Context sLogoutServiceContext;
	/**
	 * Action set on every bind intent; sharedLogin and logout both set it, so the most recent call
	 * decides it.
	 */
	private static String sCharonServiceIntentAction;
	/**
	 * Candidate packages and the index of the one currently being tried, one pair per direction;
	 * the index must survive between asynchronous callbacks.
	 */
	private static ArrayList<String> sAppPkgNamesForLogin = new ArrayList<String>();
	private static ArrayList<String> sAppPkgNamesForLogout = new ArrayList<String>();
	private static int sAppIndexForLogin = 0;
	private static int sAppIndexForLogout = 0;
	/**
	 * One connection per walk, reused for every bind in that walk.
	 */
	private static GetSharedAuthInfoConnection sLoginConn;
	private static GetSharedAuthInfoConnection sLogoutConn;

	//the max number of running services to query
	private static final int MAX_RUNNING_SERVICE_NUM = 1000;
	//The charon vpn service class name
	private static final String CHARON_SERVICE_CLASS_NAME = "com.torbezo.vpn.logic.CharonVpnService";

	/**
	 * Bundle key names; the top-level KEY_ constants below repeat the same strings.
	 */
	public final class Key {
		public final static String KEY_USERNAME = "vsg_username";
		public final static String KEY_PASSWORD = "vsg_password";
		
		public final static String KEY_CERT_P12_FILE = "vsg_cert";
		/**
		 * Filled in by the static authStart with paths under the app's files directory, not by
		 * callers.
		 */
		public final static String KEY_CERT_FILE = "keycert";
		public final static String KEY_PRIKEY_FILE = "keyprivatefile";
		public final static String KEY_CERT_PASSWORD = "vsg_cert_password";
		
		public final static String KEY_GATEWAY = "vsg_gateway";
		public final static String KEY_SESSION_NAME = "vsg_session";
		public final static String KEY_ACTIVITY_NAME = "vsg_activity";
		public final static String KEY_ICON = "vsg_icon";
		public final static String KEY_ACCESSMODE = "vsg_mode";
		public final static String KEY_AUTHTYPE = "vsg_authtype";
		public final static String KEY_PORT = "vsg_port";
	}

	// MODENC: network connect
	// MODECS: client server connect
	// MODEREMOTEAPP: remote app connect
	public final static int MODENC = 0x00000001;
	public final static int MODECS = 0x00000002;
	public final static int MODEREMOTEAPP = 0x00000004;

	/**
	 * Authentication results; AuthState repeats these values.
	 */
	public final static int AUTH_SUCCESS = 0;
	public final static int AUTH_GET_RESOURCE_ERROR = -1;
	public final static int AUTH_RESOURCE_NOTEXIST_ERROR = -2;
	public final static int AUTH_GATEWAY_UNREACHABLE_ERROR = -3;

	//when get the state,will use below
	public final static int STATE_CONNECTING = -268435458;
	/**
	 * Values passed to StateListener.stateChanged; AuthState repeats them.
	 */
	public final static int STATE_CONNECTED= -268435459;
	public final static int STATE_DISCONNECTING= -268435460;
	public final static int STATE_DISABLED= -268435457;
	public final static int STATE_GENERIC_ERROR = -268435461;

	//When get the AuthState,will use below
	public final static int AUTH_USER_NOT_FOUND_ERROR = -2147483647;
	public final static int AUTH_USER_PASSWORD_ERROR = -2147483646;
	public final static int AUTH_CERTIFICATE_ERROR = -2147483645;
	/**
	 * Multifactor requirements are single-bit positive values, unlike the negative error codes
	 * around them.
	 */
	public final static int AUTH_MULTIFACTOR_NEED_USERNAMEPASSWORD =  0x00000001;
	public final static int AUTH_MULTIFACTOR_NEED_CERTIFICATE =   0x00000002;
	public final static int AUTH_MULTIFACTOR_NEED_SMS = 0x00000008;
	public final static int AUTH_MULTIFACTOR_NEED_HARDWARE = 0x00000010;
	public final static int AUTH_MULTIFACTOR_NEED_BIND_IP = 0x00000020;
	public final static int AUTH_FRIST_LOGIN_MODIFY_PSW = 0x00000080;
	public final static int AUTH_MULTIFACTOR_NEED_MAC = 0x00000040; 
	public final static int AUTH_SMS_ERROR = -2147483640;
	public final static int AUTH_MULTIFACTOR_REQUEST_NOT_LEGAL = -2147483626;
	public final static int AUTH_USER_AND_GROUP_NOT_FOUND = -2147483622; 
	public final static int AUTH_USERNAME_LOCKED = -2147483625;
	public final static int AUTH_USER_OUTOF_VALID_PERIOD = -2147483623;
	public final static int AUTH_USER_NO_ACL = -2147483618;
	public final static int AUTH_ONLINE_OVER_LICENSE = -2147483615;
	public final static int AUTH_FORCE_ATTACK_LOCK = -2147483614;

	/**
	 * Same strings as in Key, reachable directly on this class.
	 */
	public final static String KEY_USERNAME = "vsg_username";
	public final static String KEY_PASSWORD = "vsg_password";
	public final static String KEY_CERT_P12_FILE = "vsg_cert";
	public final static String KEY_CERT_PASSWORD = "vsg_cert_password";
	public final static String KEY_GATEWAY = "vsg_gateway";
	public final static String KEY_PORT = "vsg_port";
	public final static String KEY_SESSION_NAME = "vsg_session";
	public final static String KEY_ACCESSMODE = "vsg_mode";
	public final static String KEY_ACTIVITY_NAME="vsg_activity";
	public final static String KEY_ICON = "vsg_icon";

	//AuthType
	public final static String KEY_AUTHTYPE = "vsg_authtype";
	// listener interface for service state notify
	public interface StateListener {
		public void stateChanged(int state);
	}
	
	/**
	 * Receives SharedCallbackValue codes from sharedLogin, onServiceConnected and
	 * backgroundUpdatesharedState.
	 */
	public interface SharedLoginCallback {
		public void sharedLoginCallback(int retcode);
	}
	
	public final class AuthenticateType {
		public final static String USERNAME_PASSWORD = "vsg_auth_password";
		public final static String CERTIFICATE = "vsg_auth_certificate";
	}
	
	/**
	 * String forms of the access mode. The static authStart reads KEY_ACCESSMODE with getString,
	 * so it expects these values rather than the int MODE flags that the constructors store.
	 */
	public final class AccessMode {
		public final static String MODENC = "vsg_mode_nc";
		public final static String MODECS = "vsg_mode_cs";
		public final static String MODEREMOTEAPP = "vsg_mode_remoteapp";
	}
	
	public final class AuthState {
		public final static int STATE_CONNECTING =-268435458;
		public final static int STATE_CONNECTED=-268435459;
		public final static int STATE_DISCONNECTING=-268435460;		
		public final static int STATE_DISABLED=-268435457;
		public final static int STATE_GENERIC_ERROR=-268435461;

		public final static int AUTH_SUCCESS=0;
		public final static int AUTH_GET_RESOURCE_ERROR=-1;
		public final static int AUTH_RESOURCE_NOTEXIST_ERROR=-2;
		public final static int AUTH_GATEWAY_UNREACHABLE_ERROR=-3;
		public final static int AUTH_USER_NOT_FOUND_ERROR=-2147483647;
		public final static int AUTH_USER_PASSWORD_ERROR=-2147483646;
		public final static int AUTH_CERTIFICATE_ERROR=-2147483645;
		public final static int AUTH_MULTIFACTOR_NEED_USERNAMEPASSWORD =  0x00000001;
		public final static int AUTH_MULTIFACTOR_NEED_CERTIFICATE =   0x00000002;
		public final static int AUTH_MULTIFACTOR_NEED_SMS = 0x00000008;
		public final static int AUTH_MULTIFACTOR_NEED_HARDWARE = 0x00000010;
		public final static int AUTH_MULTIFACTOR_NEED_BIND_IP = 0x00000020;
		public final static int AUTH_MULTIFACTOR_NEED_MAC = 0x00000040; 
		public final static int AUTH_FRIST_LOGIN_MODIFY_PSW = 0x00000080;
		public final static int AUTH_SMS_ERROR=-2147483640;
		public final static int AUTH_MULTIFACTOR_REQUEST_NOT_LEGAL= -2147483626;
		public final static int AUTH_USERNAME_LOCKED=-2147483625;
		public final static int AUTH_USER_AND_GROUP_NOT_FOUND = -2147483622; 
		public final static int AUTH_USER_OUTOF_VALID_PERIOD = -2147483623;
		public final static int AUTH_USER_NO_ACL = -2147483618;
		public final static int AUTH_ONLINE_OVER_LICENSE = -2147483615;
		public final static int AUTH_FORCE_ATTACK_LOCK = -2147483614;
		/**
		 * Defined only here, not among the top-level constants.
		 */
		public final static int AUTH_NEED_SDKEY_ERROR=-1879048197;

	}	
	
	/**
	 * Codes given to SharedLoginCallback: 0 success, 1 failure, 2 bad parameter.
	 */
	public final class SharedCallbackValue {
		public static final int CALLBACK_SHARED_SUCCESS = 0;
		public static final int CALLBACK_SHARED_FAILED = 0+1;
		public static final int CALLBACK_PARAMETER_ERROR = 0+2;
	}
	
	/**
	 * The username constructor stores the ordinal of this enum as an int under KEY_AUTHTYPE.
	 */
	public enum AuthType {
		USERNAME_PASSWORD,
		CERTIFICATE
	}
	
	public VSGService(Context context) {
		mContext = context;
	}
	
	/**
	 * Stores connection settings only; nothing starts until authStart(Bundle) is called.
	 */
	public VSGService(Context context, String gateway, String port, int mode) {
		mContext = context; 
		mBundle.putInt(Key.KEY_ACCESSMODE, mode);
		mBundle.putString(Key.KEY_GATEWAY, gateway);
		mBundle.putString(Key.KEY_PORT, port);
	}

	/**
	 * Client-server mode with username and password; it starts the service at once by passing its
	 * own bundle to authStart.
	 */
	public VSGService(Context context, String gateway, String port, String username, String password) {
		mContext = context;
		mBundle.putString(Key.KEY_GATEWAY, gateway);
		mBundle.putString(Key.KEY_PORT, port);
		mBundle.putInt(Key.KEY_ACCESSMODE, MODECS);
		mBundle.putInt(Key.KEY_AUTHTYPE, AuthType.USERNAME_PASSWORD.ordinal());
		mBundle.putString(Key.KEY_USERNAME, username);
		mBundle.putString(Key.KEY_PASSWORD, password);
		authStart(mBundle);
	}

	/**
	 * Stores network-connect settings; nothing starts until authStart(Bundle) is called.
	 */
	public VSGService(Context context, String gateway, String port,String sessionname, String mainactivity,
			int notificatinicon) {
		mContext = context;
		mBundle.putInt(Key.KEY_ACCESSMODE, MODENC);
		mBundle.putString(Key.KEY_GATEWAY, gateway);
		mBundle.putString(Key.KEY_PORT, port);
		mBundle.putString(Key.KEY_SESSION_NAME, sessionname);
		
	}

	/**
	 * Merges this instance's settings into the caller's bundle and starts CharonVpnService with
	 * it. For gateway, port and session name the stored value wins and the caller's value is only
	 * the default: with stored gateway "a" and bundle gateway "b", the intent carries "a".
	 */
	public void authStart(Bundle bundle) {
		bundle.putString(Key.KEY_GATEWAY,
				mBundle.getString(Key.KEY_GATEWAY, bundle.getString(Key.KEY_GATEWAY)));
		bundle.putString(Key.KEY_PORT,
				mBundle.getString(Key.KEY_PORT, bundle.getString(Key.KEY_PORT)));
		bundle.putString(Key.KEY_SESSION_NAME,
				mBundle.getString(Key.KEY_SESSION_NAME, bundle.getString(Key.KEY_SESSION_NAME)));
		// Mode is copied only when stored, so a caller-set mode survives if the instance has none.
		if (mBundle.containsKey(Key.KEY_ACCESSMODE))
			bundle.putInt(Key.KEY_ACCESSMODE,
					mBundle.getInt(Key.KEY_ACCESSMODE));
		Intent intent = new Intent(mContext,CharonVpnService.class);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	/**
	 * Sends a start intent to CharonVpnService with no extras.
	 */
	public void logout() {
		Intent service = new Intent(mContext, CharonVpnService.class);
		mContext.startService(service);
	}


	/**
	 * Only one listener is kept; a second registration replaces the first.
	 */
	public static void registerListener(StateListener callback) {
		sCallback = callback;
	}

	public static void unregisterListener() {
		sCallback = null;
	}

	/**
	 * Posts the state code to sHandler so the listener runs on that handler's thread; the null
	 * check happens at post time.
	 */
	static void stateNotify(final int retcode) {
		if (sCallback != null) {
			sHandler.post(new Runnable() {
				public void run() {
					sCallback.stateChanged(retcode);
				}
			});
		}
	}


	/**
	 * Checks the bundle and starts CharonVpnService with it; each missing value logs an error and
	 * returns without starting anything. Mode, auth type, gateway and port are always required.
	 * Username and password are needed only for USERNAME_PASSWORD, and the PKCS#12 file and its
	 * password only for CERTIFICATE. Any other auth type string goes through with no credential
	 * checks.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public  static void authStart(Context context, Bundle bundle) {
		if(null == context || null == bundle){
			 Log.e(TAG,"authStart failed! The parameter context or bundle is null! Please Check!");	
			 return;
		}
		
		// make sure the app-specific external directories exist
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			context.getExternalFilesDirs(null);
		}

		String mode = bundle.getString(Key.KEY_ACCESSMODE);
		if (mode == null) {
			Log.e(TAG,"Have not set the KEY_ACCESSMODE, Please set the value!");
			return;
		}
		String authtype = bundle.getString(Key.KEY_AUTHTYPE);
		if (authtype == null) {
			Log.e(TAG,"Have not set the KEY_AUTHTYPE, Please set the value!");
			return;
		}		
		if (bundle.getString(Key.KEY_GATEWAY) == null) {
			Log.e(TAG,
					"Have not set the KEY_GATEWAY, Please set the value!");
			return;
		}
		if (bundle.getString(Key.KEY_PORT) == null) {
			Log.e(TAG,
					"Have not set the KEY_PORT, Please set the value!");
			return;
		}
		if (authtype.equals(AuthenticateType.USERNAME_PASSWORD)) {
			if (bundle.getString(Key.KEY_USERNAME) == null) {
				Log.e(TAG,
						"Have not set the KEY_USERNAME, Please set the value!");
				return;
			}
			if (bundle.getString(Key.KEY_PASSWORD) == null) {
				Log.e(TAG,
						"Have not set the KEY_PASSWORD, Please set the value!");
				return;
			}
		}
		if (authtype.equals(AuthenticateType.CERTIFICATE)) {
			if (bundle.getString(Key.KEY_CERT_P12_FILE) == null) {
				Log.e(TAG,
				"Have not set the KEY_CERT_P12 FILE, Please set the value!");
				return;
			}
			if (bundle.getString(Key.KEY_CERT_PASSWORD) == null) {
				Log.e(TAG,
				"Have not set the KEY_CERT PASSWORD, Please set the value!");
				return;
			}
			
			// Holds the absolute files-directory path, used as CredentialHelper's path and as the
			// base of both paths put into the bundle.
			String packagename = context.getFilesDir().getAbsolutePath() ;
			CredentialHelper.setPath(packagename);
			CredentialHelper.extractPkcs12(bundle.getString(Key.KEY_CERT_P12_FILE), bundle.getString(Key.KEY_CERT_PASSWORD));

			// The bundle now carries the fixed locations certs/cert/test and certs/private/test
			// under that directory.
			bundle.putString(Key.KEY_CERT_FILE, packagename + File.separator + "certs" + File.separator + "cert" + File.separator + "test");
			bundle.putString(Key.KEY_PRIKEY_FILE, packagename + File.separator + "certs" + File.separator + "private" + File.separator + "test");

			Log.i(TAG,"packagname:" + packagename + ",cert:" + packagename + File.separator + "certs" + File.separator + "cert" + File.separator + "test");
		}
		Intent service = new Intent(context, CharonVpnService.class);
		service.putExtras(bundle);
		context.startService(service);
	}
	
	/**
	 * Ends the session, but first asks other same-signature apps running CharonVpnService whether
	 * they are still authenticated. A null action skips the check and sends a real logout at once.
	 * Otherwise the search starts: if no bind succeeds, a real logout is sent here, while a
	 * successful bind leaves the decision to onServiceConnected.
	 */
	public static void logout(Context context, String action) {
		boolean havaApkAuthed = false;
		String packageName = "";

		if(context == null){
			Log.e(TAG,"logout failed! The parameter context is null! Please Check!");
			return;
		}

		// Must be set before the connection is built, because its constructor copies this context.
		sLogoutServiceContext = context;
		if(action != null){
			sCharonServiceIntentAction = action;
		}else{
			Log.i(TAG,"The parameter action is null: will  clear memory and logout!"); 
			logout(true);
			return;
		}
		// The list object is cleared and reused rather than replaced, so a connection built
		// earlier still sees the same list.
		sAppPkgNamesForLogout.clear();
		String currentPackageName = context.getPackageName();
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  

		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(MAX_RUNNING_SERVICE_NUM); 
		for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos)  
		{   
			// Keeps only CharonVpnService entries from other packages whose signatures match this
			// app; its own package and packages that fail the check are skipped.
			if (CHARON_SERVICE_CLASS_NAME.equals(serviceInfo.service.getClassName())) {
				packageName = serviceInfo.service.getPackageName();
				if(packageName.equals(currentPackageName)
						|| context.getPackageManager().checkSignatures(currentPackageName, packageName) != PackageManager.SIGNATURE_MATCH){
					continue;
				}
				sAppPkgNamesForLogout.add(packageName);
			}
		} 
		sLogoutConn = new GetSharedAuthInfoConnection(true);
		sAppIndexForLogout = 0;
		// checkServiceLoop returns true when no package could be bound, including an empty list,
		// so that is when a real logout follows here.
		havaApkAuthed = checkServiceLoop(true, sAppPkgNamesForLogout, sLogoutConn);
		if(havaApkAuthed == true){
			logout(true);
		}
	}
	
	/**
	 * Sends the flag as the string "true" or "false" under vsg_user_logout_flag; false is used
	 * when another app is still authenticated. Needs sLogoutServiceContext to be set by
	 * logout(Context, String) first.
	 */
	private static void logout(boolean isRealLogout) {
		Intent service = new Intent(sLogoutServiceContext, CharonVpnService.class);
		Bundle bundle = new Bundle();
		
		bundle.putString("vsg_user_logout_flag", ""+ isRealLogout);
		service.putExtras(bundle);
		sLogoutServiceContext.startService(service);
	}
	
	/**
	 * Reuses a session held by another same-signature app. A null context or callback only logs
	 * and returns, while a null action reports CALLBACK_PARAMETER_ERROR. After scanning running
	 * services it binds candidates one by one. If none binds, CALLBACK_SHARED_FAILED is reported
	 * right away; otherwise onServiceConnected and backgroundUpdatesharedState carry on.
	 */
	public static void sharedLogin(Context context, SharedLoginCallback callback, String action) {
		boolean havaApkAuthed = false;

		if(context == null){
			Log.e(TAG,"vsgCheckService failed! The parameter context is null! Please Check!");
			return;
		}
		if(callback == null){
			Log.e(TAG,"The parameter callback is null, please  implement the interface SharedLoginCallback!!!"); 
			return;
		}
		if(action == null){
			Log.e(TAG,"vsgCheckService  parameter  action is null!"); 
			callback.sharedLoginCallback(SharedCallbackValue.CALLBACK_PARAMETER_ERROR);
			return;
		}
		sSharedLoginCallback = callback;
		sStartServiceContext = context;
		sCharonServiceIntentAction = action;
		sAppPkgNamesForLogin.clear();
		
		String packageName = "";
		String currentPackageName = context.getPackageName();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(MAX_RUNNING_SERVICE_NUM); 
		for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos)  
		{   
			if (CHARON_SERVICE_CLASS_NAME.equals(serviceInfo.service.getClassName())) {
				packageName = serviceInfo.service.getPackageName();
				if(packageName.equals(currentPackageName)
						|| context.getPackageManager().checkSignatures(currentPackageName, packageName) != PackageManager.SIGNATURE_MATCH){
					continue;
				}
				sAppPkgNamesForLogin.add(packageName);
			}
		} 

		sAppIndexForLogin = 0;
		sLoginConn = new GetSharedAuthInfoConnection(false);
		havaApkAuthed = checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn);
		if(havaApkAuthed == true){
			sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
		}
	}
	
	/**
	 * Starting at the saved index, tries to bind each package's service with the shared action and
	 * stops at the first bind that succeeds. It saves that index and returns false, so the caller
	 * waits for onServiceConnected. Failed binds are unbound and skipped, and a SecurityException
	 * skips the package. Returns true once the list is used up. Example: with list A, B and index
	 * 0, A fails and B binds, so the index becomes 1 and false is returned.
	 */
	private static boolean checkServiceLoop(Boolean isLogout, ArrayList<String> mPkgNames, GetSharedAuthInfoConnection conn) {
		boolean hasAuthed = false;
		Context context;
		int index;
		boolean isFinished = true;
		
		if(isLogout){
			context = sLogoutServiceContext;
			index = sAppIndexForLogout;
		}else{
			context = sStartServiceContext;
			index = sAppIndexForLogin;
		}
		
		// Starting from the saved value lets the walk resume after the package a callback just
		// rejected.
		for(;index < mPkgNames.size(); index++){
			Intent bindIntent = new Intent();
            bindIntent.setAction(sCharonServiceIntentAction);
            bindIntent.setPackage(mPkgNames.get(index));
            try {
				hasAuthed = context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
				if(hasAuthed == true){
					Log.i(TAG,"Bind success:" + mPkgNames.get(index));
					isFinished = false;
					if(isLogout){
						sAppIndexForLogout = index;
					}else{
						sAppIndexForLogin = index;
					}
					break;
				}else{
					// Releases the connection even though the bind returned false.
					context.unbindService(conn);
					hasAuthed = false;
					Log.i(TAG,"Bind failed:" + mPkgNames.get(index));
					continue;
				}
			} catch (SecurityException e) {
				Log.e(TAG, "Have no permission to bind the service:" + mPkgNames.get(index));
				continue;
			}
		}
		if(isFinished){
			Log.i(TAG,"Have no apps authed!");
		}
		
		return isFinished;
	}
	
	 /**
	  * Starts CharonVpnService from sStartServiceContext with the gateway, port, cookie and
	  * session id name read from another app's IAuthInfo. Returns true only when all four reads
	  * succeed and the intent is sent; a null service or a RemoteException gives false.
	  */
	 private static boolean startService(IAuthInfo authInfoService)
	 {
		 boolean ret = false;
		 Bundle bundle = new Bundle();
		 String gateway;
		 String port;
		 String cookie;
		 String sessionIDName;
			 
		 if(authInfoService != null){
 			try {
 				gateway = authInfoService.getAppGateway();
 				port = authInfoService.getAppPort();
 				cookie = authInfoService.getAppCookie();
 				sessionIDName = authInfoService.getAppSessionIDName();
 				
 				bundle.putString(Key.KEY_GATEWAY, gateway);
				bundle.putString(Key.KEY_PORT, port);
				bundle.putString("vsg_cookie", cookie);
				bundle.putString("vsg_session_id_name", sessionIDName);					
				Intent intent = new Intent(sStartServiceContext, CharonVpnService.class);
				intent.putExtras(bundle);
				sStartServiceContext.startService(intent);
				ret = true;
			} catch (RemoteException e) {
				Log.i(TAG,"Catch the RemoteException:");
				e.printStackTrace();
			}
 		}else{
 			Log.e(TAG, "Cann't get the bind service!");
 		}
		
		 return ret;
	 }
	 
	 /**             
	 * this interface is for  background notify  sharedLogin state :
	 *
	 * @param  retcode :  auth state 
     */
	 static void backgroundUpdatesharedState(final int retcode) {
		// The decision runs on sHandler. Success reports CALLBACK_SHARED_SUCCESS, and an
		// unreachable gateway reports 1 (the value of CALLBACK_SHARED_FAILED) without trying other
		// apps. Any other code moves on to the next package and reports CALLBACK_SHARED_FAILED if
		// none remains.
		if (sSharedLoginCallback != null) {
			sHandler.post(new Runnable() {
				public void run() {					
						if (retcode == AuthState.AUTH_SUCCESS) {
							sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_SUCCESS);
						} else if (retcode == AuthState.AUTH_GATEWAY_UNREACHABLE_ERROR) {
							Log.i(TAG,"The gateway is unreachable!");
							sSharedLoginCallback.sharedLoginCallback(1);
						} else {
							// Resumes the same login walk from the next package with the shared
							// connection.
							sAppIndexForLogin++;
							if(checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn) == true){
								sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
							}
							return;
						}
				}
			});
		}
	}
	
	 /**
	  * Returns whatever CharonVpnService.getResource gives.
	  */
	 public static String getSessionInfo(){
		return CharonVpnService.getResource();
	 }
	 
	 public static String getVersion(){
		return sSDKVersion;
	 }

	/**
	 * Passed to every bind in one walk, so each connected callback decides whether to stop or to
	 * move on to the next package.
	 */
	private static class GetSharedAuthInfoConnection implements ServiceConnection {
		private IAuthInfo mAuthInfoService;
		private Context mServiceContext;
        private ArrayList<String> mPkgNames;
        private boolean mIsLogout;
        
        /**
         * Copies the context and list references from the static fields, so sharedLogin and logout
         * must set those before building this.
         */
        public GetSharedAuthInfoConnection(boolean isLogout){
            this.mIsLogout = isLogout;
            if(mIsLogout){
            	mServiceContext = sLogoutServiceContext;
            	mPkgNames = sAppPkgNamesForLogout;
            }else{
            	mServiceContext = sStartServiceContext;
            	mPkgNames = sAppPkgNamesForLogin;
            }
        }
        
    	/**
    	 * Asks the bound app whether it is authenticated; a null interface or a RemoteException
    	 * counts as not authenticated. For logout, an authenticated peer is unbound and
    	 * logout(false) is sent, which ends the walk. For login, this app's service is started
    	 * with the peer's data, and the walk ends if that works. Otherwise it unbinds, advances
    	 * the index and binds the next package; when none remain it sends logout(true) or reports
    	 * CALLBACK_SHARED_FAILED.
    	 */
    	@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			boolean authed = false;
			mAuthInfoService = IAuthInfo.Stub.asInterface(binder);
			if(mAuthInfoService == null){
				Log.e(TAG, "System error: The remote service is null");
			}else{
				try {
					authed = mAuthInfoService.isAppAuthSucceed();
				} catch (RemoteException e) {
					Log.e(TAG, "Catch the RemoteException:" + mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin));
					authed = false;
				}
			}
			
			if(authed){
				Log.i(TAG, mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin) + " has authed!");
				if(mIsLogout){
					mServiceContext.unbindService(this);
					Log.i(TAG,"have a app authed:will  clear memory but do not  logout!"); 
					logout(false);
					return;
				}else{
					boolean ret = startService(mAuthInfoService);
					if(ret){
						mServiceContext.unbindService(this);
						return;
					}
				}
			}

			// Also reached when an authenticated login peer's data could not be read, so that peer
			// is skipped as well.
			Log.i(TAG, mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin) + " doesn't have authed!");
			// Unbinds before trying the next package, so only one peer is bound at a time.
			mServiceContext.unbindService(this);
			if(mIsLogout){
				sAppIndexForLogout++;
			}else{
				sAppIndexForLogin++;
			}
			
			boolean isFinished = checkServiceLoop(mIsLogout, mPkgNames, this);
			if(isFinished){
				if(mIsLogout){
					Log.i(TAG,"will  clear memory and logout!"); 
					logout(true);
				}else{
					sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
				}
			}
		}

		/**
		 * Only clears the interface; the walk does not advance here.
		 */
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mAuthInfoService = null;
		}
		
	};
}
