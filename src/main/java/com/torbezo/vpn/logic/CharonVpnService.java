/*
 * Runs a VPN client service whose connection work happens in native libraries. Start intents are
 * turned into a connection profile and handed through setNextProfile to one worker thread started
 * in onCreate. The worker waits on the service monitor, stops any current connection, then either
 * resumes a session from a cookie or runs password or certificate authentication natively. Status
 * codes flow back through the public update methods and are forwarded to VSGService. Binding
 * returns an AuthInfoBinder that reads session data from native code, and BuilderAdapter lets the
 * native side build and re-establish the tun interface.
 */
package com.torbezo.vpn.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.torbezo.vpn.data.VpnProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CharonVpnService< pubic > extends VpnService implements Runnable {
	private static final String TAG = CharonVpnService.class.getSimpleName();
	static {
	    // Loads the three native libraries when the class loads, so that every native method
	    // declared below is bound before any call.
	    System.loadLibrary("TKHook");
	    System.loadLibrary("androidbridge");
		System.loadLibrary("auth");
	}
	public static final String LOG_FILE = "charon.log";
	private Thread mConnectionHandler;
	/**
	 * Set only in onDestroy; the worker checks it after handling a null profile, so without it a
	 * null profile only stops the connection and the loop keeps waiting.
	 */
	private volatile boolean mTerminate;
	/**
	 * Guarded by the service monitor: setNextProfile sets it and the worker clears it, so an
	 * update posted before the worker reaches wait() is not lost.
	 */
	private volatile boolean mProfileUpdated;
	/**
	 * The string form is set from a string "vsg_authtype" extra or, in the int path, from
	 * VSGService; run() compares it against the literal auth type names.
	 */
	private String mAuthType;
	private int mAuthtype;
	private VpnProfile mCurrentProfile;
	private VpnProfile mNextProfile;
	private final Object mServiceLock = new Object();
	/**
	 * True after onBind, false after onStartCommand; run() reads it once on entry to decide
	 * whether the worker loop runs at all.
	 */
	private boolean mIsRemoteBind = false;
	private String mLogFile;
	public static final String KEY_COOKIE = "vsg_cookie";
	public static final String KEY_USERLOG_FLAG="vsg_user_logout_flag";
	public static final  String KEY_SESSION_ID_NAME="vsg_session_id_name";
	/**
	 * Chooses the argument of userLogOut in stopCurrentConnection: 1 while true, 0 after a logout
	 * extra other than exactly "true".
	 */
	private boolean mLogoutFlag=true;
	private Class mMainActivity;
	private int notification_icon;
	/**
	 * Set when stopCurrentConnection logs out and cleared before a new authentication, so the
	 * child-SA-down report caused by our own disconnect is not forwarded.
	 */
	private volatile boolean mIsDisconnecting;
	
	/**
	 * Tunnel status codes matched in tunnelUpdateStatus.
	 */
	private final int TUNNEL_STATE_CHILD_SA_UP = 0;
	private final int TUNNEL_STATE_CHILD_SA_DOWN = 1;
	private final int TUNNEL_STATE_AUTH_ERROR = 16;
	private final int TUNNEL_STATE_PEER_AUTH_ERROR = 17;
	private final int TUNNEL_STATE_LOOKUP_ERROR = 18;
	private final int TUNNEL_STATE_UNREACHABLE_ERROR = 19;
	private final int TUNNEL_STATE_GENERIC_ERROR = 20; 
	private final int TUNNEL_STATE_DOWN_BY_REMOTE = 21;
	/**
	 * Matched in authUpdateStatus and mapped to -1, -2 and -3; the gateway code is also matched in
	 * sharedLoginUpdateStatus.
	 */
	private final int AUTH_GET_RESOURCE_ERROR = -1879048194; // secvpn native control auth update
														// statue
	private final int AUTH_RESOURCE_NOTEXIST_ERROR = -1879048195; // resource is not exist
	private final int AUTH_GATEWAY_UNREACHABLE_ERROR = -1879048196; // gateway is unreachable

	/**
	 * Holds MODENC, MODECS or MODEREMOTEAPP from a string extra, or a raw int extra; passed to
	 * setAccessResourceMode before each authentication.
	 */
	private int mAccessmode;
	private static final int MODENC = 1;
	private static final int MODECS = 2;
	private static final int MODEREMOTEAPP = 4;

	public class AuthInfoBinder extends IAuthInfo.Stub {
		@Override
		public boolean isAppAuthSucceed() throws RemoteException {
			int ret = isAuthSucceed();
			// Any nonzero native result counts as success.
			return ret == 0 ? false : true;
		}

		@Override
		public String getAppCookie() throws RemoteException {
			return getCookie();
		}
		
		@Override
		public String getAppGateway() throws RemoteException {
			return getGateway();
		}

		@Override
		public String getAppPort() throws RemoteException {
			return getPort();
		}
		
		@Override
		public String getAppSessionIDName() throws RemoteException{
			return getSessionIdName();
		}
		
	}
	/**
	 * Created in onCreate, which runs before onBind.
	 */
	private CharonVpnService<pubic>.AuthInfoBinder mAuthInfoBinder;

	@Override
	public IBinder onBind(Intent intent) {
		mIsRemoteBind = true;
		return mAuthInfoBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mIsRemoteBind = false;
		// A null intent changes nothing; the service is not restarted after being killed because
		// of START_NOT_STICKY.
		if ( intent != null ) {
			VpnProfile cProfile;
			Bundle bundle = intent.getExtras();
			// No extras at all means disconnect with a full logout.
			if ( bundle == null ) {
				mLogoutFlag = true;
				setNextProfile( null );
			} else {
				String uLogFlag = bundle.getString( KEY_USERLOG_FLAG );
				if (uLogFlag != null) {
					// The comparison is case-sensitive, so "True" selects a logout with 0. The
					// flag extra only requests a disconnect; other extras are ignored.
					if (uLogFlag.compareTo( "true" ) == 0) {
						mLogoutFlag = true;
					}else {
						mLogoutFlag = false;
					}
					setNextProfile( null );
				}else{
				String cookie = bundle.getString( KEY_COOKIE );
				// A cookie means resuming an existing session: auth type, mode, icon and activity
				// are not read in this branch.
				if ( cookie!=null ) {
					cProfile = new VpnProfile();
					cProfile.setCookie( cookie );
					String gateway = bundle.getString( "vsg_gateway" );
					cProfile.setGateway( gateway );
					String port = bundle.getString( "vsg_port" );
					cProfile.setPort( port );
					String session = bundle.getString( KEY_SESSION_ID_NAME );
					cProfile.setSessionIDName( session );
				}else {
					cProfile = new VpnProfile();
					String gateway = bundle.getString( "vsg_gateway" );
					cProfile.setGateway( gateway );
					String port = bundle.getString( "vsg_port" );
					cProfile.setPort( port );
					mAuthType = bundle.getString("vsg_authtype");
					// Bundle.getString returns null when the extra was stored as an int, so that
					// case falls through to the int branch below. An unknown string leaves the
					// profile without credentials.
					if (mAuthType != null) {
						if ( mAuthType.equals( "vsg_auth_password" ) ) {
							String userName = bundle.getString( "vsg_username" );
							cProfile.setUsername( userName );
							String password = bundle.getString( "vsg_password" );
							cProfile.setPassword( password );
						} else if ( mAuthType.equals( "vsg_auth_certificate" ) ){
							String certfile = bundle.getString("keycert");
							cProfile.setCertificate(certfile);
							String prikeyfile = bundle.getString("keyprivatefile");
							cProfile.setPrivateKey(prikeyfile);
							Log.v(TAG, "charonvpnservice ,certfile:"+certfile+",private:"+prikeyfile);
						}
					} else {
						// Bundle.getInt returns 0 when the key is absent.
						mAuthtype = bundle.getInt("vsg_authtype");
						if ( mAuthtype == VSGService.AuthType.USERNAME_PASSWORD.ordinal() ) {
							mAuthType = VSGService.AuthenticateType.USERNAME_PASSWORD;
							String userName = bundle.getString( "vsg_username" );
							cProfile.setUsername( userName );
							String password = bundle.getString( "vsg_password" );
							cProfile.setPassword( password );
						}
					}

					// The session name becomes the VpnService session label through
					// BuilderAdapter.
					String session = bundle.getString( "vsg_session" );
					if ( session == null ) {
						session = "vpn";
					}
					cProfile.setName( session );
					// Defaults to 0 when absent; used only by disConnectNotification.
					notification_icon = bundle.getInt( "vsg_icon" );
                       String mode = bundle.getString("vsg_mode");
					   if (mode != null) {
						   // An unrecognised mode string leaves mAccessmode at the value from an
						   // earlier start.
						   if ( mode.equals("vsg_mode_cs") ) {
								mAccessmode = MODECS;
							}
							else if ( mode.equals( "vsg_mode_nc" ) ) {
								mAccessmode = MODENC;
							}
							else if ( mode.equals("vsg_mode_remoteapp") ) {
								mAccessmode = MODEREMOTEAPP;
							}
					   }
					   else {
						   mAccessmode = bundle.getInt("vsg_mode");
					   }
					// The activity class is used as the tap target of the disconnect notification
					// and as the VPN configure intent; if the class is not found, the earlier
					// value stays.
					String mainActivityName = bundle.getString( "vsg_activity" );
					if ( mainActivityName == null ) {
						mMainActivity = null;
					}else {
						try {
							mMainActivity = Class.forName( mainActivityName );

						} catch ( ClassNotFoundException e ) {
							e.printStackTrace();
						}
					}
				}
				setNextProfile( cProfile );
			}
						}
		}
		// START_NOT_STICKY: a killed service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
	    // The log path in the app's private files directory is passed to every native auth and
	    // start call.
	    String lsd = getFilesDir().getAbsolutePath();
			mLogFile = lsd + File.separator + LOG_FILE;
		mAuthInfoBinder = new AuthInfoBinder();
		// Exactly one worker per service instance; it consumes the profiles posted by
		// setNextProfile.
		mConnectionHandler = new Thread( this );
		mConnectionHandler.start();
	}
	@Override
	public boolean onUnbind(Intent i) {
		return super.onUnbind(i);
	}

	@Override
	public void onRevoke() {
		// Revoking VPN permission ends the connection through the worker, like a disconnect
		// request.
		setNextProfile( null );
	}

	@Override
	public void onDestroy() {
		// A connection thread still running (the service was started, then bound) is ended too.
		if ( !mIsRemoteBind || mConnectionHandler.isAlive() ) {
            // mTerminate must be set before the null profile is posted, so that after stopping the
            // connection the worker returns and join() can finish.
            mTerminate = true;
			setNextProfile( null );
			try {
				mConnectionHandler.join();
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The only producer for the worker: the latest profile wins, so if two calls happen before the
	 * worker wakes, the earlier profile is dropped.
	 */
	private void setNextProfile( VpnProfile profile ) {
		synchronized ( this ) {
			mNextProfile = profile;
			mProfileUpdated = true;
			this.notifyAll();
		}
	}
	
	@Override
	public void run() {
        if (!mIsRemoteBind) {
			while (true) {
				synchronized (this) {
					try {
						// The loop guards against spurious wakeups.
						while (!mProfileUpdated) {
							this.wait();
						}
						mProfileUpdated = false;
						// A null profile stops the connection and reports the state; the thread
						// exits only during onDestroy.
						if (mNextProfile == null) {
							stopCurrentConnection();
							VSGService.stateNotify(-268435457);
							if (mTerminate) {
								return;
							}
						} else {
							// A cookie profile goes straight to native start with the stored
							// gateway, port, cookie and session name, without authenticating.
							if (mNextProfile.getCookie() != null) {
								mCurrentProfile = mNextProfile;
								mNextProfile = null;
								start(mCurrentProfile.getGateway(),
										mCurrentProfile.getPort(),
										mCurrentProfile.getCookie(),mCurrentProfile.getSessionIDName(), mLogFile);
							} else {
								// The previous session is logged out first; mIsDisconnecting is
								// then cleared so tunnel-down reports from the new session are
								// forwarded again.
								stopCurrentConnection();
								mCurrentProfile = mNextProfile;
								mNextProfile = null;
								setState(-268435458);
								mIsDisconnecting = false;
								setAccessResourceMode(mAccessmode);
								setPkgNameForSansecKey(this.getPackageName());
								// The whole branch runs while holding the service monitor, so
								// onStartCommand, onRevoke and onDestroy block in setNextProfile
								// until a native auth call returns. The adapter is handed to
								// native code to build the interface.
								BuilderAdapter builder = new BuilderAdapter(mCurrentProfile.getName());
								if ("vsg_auth_password".equals(mAuthType)) {
									int authec = userPwdAuth(builder, mCurrentProfile.getGateway(),
													mCurrentProfile.getPort(),
													mCurrentProfile.getUsername(),
													mCurrentProfile.getPassword(), mLogFile);
									// 0 means success. On failure an error state is reported and
									// the profile is cleared, so a later stop skips the logout.
									if(authec == 0) {
										Log.i(TAG, "username password start sucess");
									} else {
										Log.e(TAG, "username password start failed");
										VSGService.stateNotify(-268435461);
										mCurrentProfile = null;
									}
								}else if("vsg_auth_certificate".equals(mAuthType)){
									userCertAuth(builder,mCurrentProfile.getGateway(),
										mCurrentProfile.getPort(),
										mCurrentProfile.getCertificate(),
										mCurrentProfile.getPrivateKey(),
										mLogFile);
								}
							}
						}
					} catch (InterruptedException e) {
						// An interrupt is treated like a disconnect, and the loop continues
						// waiting.
						stopCurrentConnection();
						VSGService.stateNotify(-268435457);
					}
				}
			}
		}
	}
	
	
	/**
	 * Does nothing without a current profile; otherwise it reports the stop, logs out natively
	 * with mode 1 or 0 from mLogoutFlag, and marks the disconnect as ours.
	 */
	private void stopCurrentConnection() {
		synchronized (this) {
			if (mCurrentProfile != null) {
				VSGService.stateNotify(-268435460);
				
				if(mLogoutFlag){
					userLogOut(1);
				}else {
					userLogOut(0);
				}
				mIsDisconnecting = true;
				mCurrentProfile = null;
			}
		}
	}


	/**
	 * Maps the three auth error codes to small negative states, e.g.
	 * AUTH_GATEWAY_UNREACHABLE_ERROR (-1879048196) becomes setState(-3); every other status is
	 * forwarded unchanged.
	 */
	public void authUpdateStatus(int status) {
		Log.e(TAG, "authupdatestatus:"+status );
		switch (status) {
		case AUTH_GATEWAY_UNREACHABLE_ERROR:
			setState(-3);
			break;
		case AUTH_RESOURCE_NOTEXIST_ERROR:
			setState(-2);
			break;
		case AUTH_GET_RESOURCE_ERROR:
			setState(-1);
			break;
		default:
			VSGService.stateNotify(status);
			break;
		}
	}
	

	/**
	 * Codes 16 to 19 and any other unlisted code fall to the default branch and are only logged.
	 */
	public void tunnelUpdateStatus(int status) {
		Log.e(TAG, "tunnelupdatestatus:"+status );
		switch (status) {
		case TUNNEL_STATE_CHILD_SA_UP:
			setState(-268435459);
			break;
		case TUNNEL_STATE_CHILD_SA_DOWN:
			if (!mIsDisconnecting) {
				setState(-268435458);
			}
			break;
		case TUNNEL_STATE_GENERIC_ERROR:
			setState(-268435461);
			break;
		case TUNNEL_STATE_DOWN_BY_REMOTE:
			// A remote teardown shows a notification before the state is reported.
			disConnectNotification();
			setState(-268435457);
			break;
		default:
			Log.e(TAG, "Unknown status code received");
			break;
		}
	}

	public void sharedLoginUpdateStatus(int ec) {
		// Logged in hex; e.g. -1879048196 prints as 8ffffffc and is forwarded as -3, the same
		// value authUpdateStatus uses. Other codes pass through raw.
		Log.e(TAG, "sharedLoginStatus:" + Integer.toHexString(ec));
		if (ec == AUTH_GATEWAY_UNREACHABLE_ERROR) {
			VSGService.backgroundUpdatesharedState(-3);
		} else {
			VSGService.backgroundUpdatesharedState(ec);
		}
	}
	
	/**
	 * Uses fixed id 1, so a new disconnect notice replaces the previous one; auto-cancel removes
	 * it on tap. Without mMainActivity it has no tap action.
	 */
	public void disConnectNotification() {
		NotificationManager nm = (NotificationManager) getSystemService( "notification" );
		Notification notification = new Notification(notification_icon  , "VPN连接断开了", System.currentTimeMillis() );
		notification.flags = Notification.FLAG_AUTO_CANCEL; 
		Context context = getApplicationContext();
		if( mMainActivity == null ) {
			notification.setLatestEventInfo( context, "通知", "VPN连接已断开", null );
		}
		else {
				Intent notificationIntent= new Intent(context, mMainActivity);
				PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, "通知", "VPN连接已断开", contentIntent);
			}
		final int HELLO_ID = 1;
		nm.notify(HELLO_ID, notification);
	}
	
	/**
	 * Calls made through here are serialized on mServiceLock; direct VSGService.stateNotify calls
	 * elsewhere do not take this lock.
	 */
	private void setState( int state ) {
		synchronized ( mServiceLock ) {
			VSGService.stateNotify(state);
		}
	}
	
	/**
	 * Implemented in the libraries loaded by the static block.
	 */
	private native int userPwdAuth(BuilderAdapter builder,String srvIP,String srvPort,String userName,String PWD,String logFile);
	public native int userCertAuth(BuilderAdapter builder,String srvIP,String srvPort,String keyCert,String priKeyFile,String logFile);
	private native void userLogOut(int exitTray);
	private native void start(String srvIP,String srvPort,String cookie,String sessionID,String logFile);
	private native void setAccessResourceMode(int mode);
	private native int isAuthSucceed();
	private native String getCookie();
	private native String getGateway();
	private native String getPort();
	private native String getSessionIdName();
	public static  native String getIntergation();
	public native void setPkgNameForSansecKey(String pkgName);

	public static String getResource() {
	    return CharonVpnService.getIntergation();
	}
	/**
	 * Records the addresses, routes and MTU that a builder accepted, so they can be replayed onto
	 * a fresh builder; DNS servers and search domains are not recorded.
	 */
	public class BuilderCache {
		private class PrefixedAddress {
			public String mAddress;
			public int mPrefix;

			public PrefixedAddress(String address, int prefix) {
				mAddress = address;
				mPrefix = prefix;
			}
		}

		private final List<PrefixedAddress> mAddresses;
		private final List<PrefixedAddress> mRoutes;
		private int mMtu;

		public BuilderCache() {
			mAddresses = new ArrayList<PrefixedAddress>();
			mRoutes = new ArrayList<PrefixedAddress>();
		}

		public void addAddress(String address, int prefixLength) {
			mAddresses.add(new PrefixedAddress(address, prefixLength));
		}

		public void addRoute(String address, int prefixLength) {
			mRoutes.add(new PrefixedAddress(address, prefixLength));
		}
		
		public void setMtu(int mtu) {
			mMtu = mtu;
		}

		/**
		 * Applies addresses, then routes, then MTU. mMtu stays 0 unless setMtu was called, and
		 * Builder.setMtu rejects non-positive values with IllegalArgumentException.
		 */
		public void applyData(VpnService.Builder builder) {
			for (PrefixedAddress addr : mAddresses)
				builder.addAddress(addr.mAddress, addr.mPrefix);
			for (PrefixedAddress route : mRoutes)
				builder.addRoute(route.mAddress, route.mPrefix);
			builder.setMtu(mMtu);
		}
	}

	/**
	 * Wraps the live VpnService.Builder for native callers. Each accepted setting is also cached,
	 * and the cache from the last successful establish is kept for rebuilding.
	 */
	public class BuilderAdapter {
		private final String mName;
		private CharonVpnService<pubic>.BuilderCache mCache;
		private CharonVpnService<pubic>.BuilderCache mEstablishedCache;
		private VpnService.Builder mBuilder;

		public BuilderAdapter(String name) {
			mName = name;
			mBuilder = createBuilder(name);
			mCache = new BuilderCache();
		}

		/**
		 * Every builder gets the session name, plus a configure intent when an activity class is
		 * known.
		 */
		private VpnService.Builder createBuilder(String name) {
			Builder builder = new Builder();
			builder.setSession(mName);

			Context context = getApplicationContext();
			if( mMainActivity != null ) {
				Intent notificationIntent= new Intent(context, mMainActivity);
				PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setConfigureIntent( contentIntent );
			}
			return builder;
		}

		/**
		 * The cache is updated only after the builder accepts the value, so a rejected address
		 * returns false and is not replayed later.
		 */
		public synchronized boolean addAddress(String address, int prefixLength) {
			try {
				mBuilder.addAddress(address, prefixLength);
				mCache.addAddress(address, prefixLength);
			} catch (IllegalArgumentException ex) {
				return false;
			}
			return true;
		}

		/**
		 * DNS servers are not cached, so an interface rebuilt by establishNoDns has none.
		 */
		public synchronized boolean addDnsServer(String address) {
			try {
				mBuilder.addDnsServer(address);
			} catch (IllegalArgumentException e) {
				return false;
			}
			return true;
		}

		public synchronized boolean addRoute(String address, int prefixLength) {
			try {
				mBuilder.addRoute(address, prefixLength);
				mCache.addRoute(address, prefixLength);
			} catch (IllegalArgumentException ex) {
				return false;
			}
			return true;
		}

		public synchronized boolean addSearchDomain(String domain) {
			try {
				mBuilder.addSearchDomain(domain);
			} catch (IllegalArgumentException e) {
				return false;
			}
			return true;
		}

		public synchronized boolean setMtu(int mtu) {
			try {
				mBuilder.setMtu(mtu);
				mCache.setMtu(mtu);
			} catch (IllegalArgumentException e) {
				return false;
			}
			return true;
		}

		/**
		 * Replays the previously established settings onto the current builder before
		 * establishing. Returns -1 when establish yields null or throws; otherwise it returns the
		 * detached raw descriptor, which the caller then owns.
		 */
		public synchronized int establish() {
			ParcelFileDescriptor fileDescriptor;
			try {
				if (mEstablishedCache != null) {
					mEstablishedCache.applyData(mBuilder);
				}
				fileDescriptor = mBuilder.establish();
				if (fileDescriptor == null) {
					return -1;
				}
			} catch(final Exception ex){
				 ex.printStackTrace();
			     return -1;
			}
			// After success, a fresh builder takes further settings and the current cache becomes
			// the established one.
			mBuilder = createBuilder(mName);
			mEstablishedCache = mCache;
			return fileDescriptor.detachFd();
		}

		/**
		 * Rebuilds the interface from the last established addresses, routes and MTU on a new
		 * builder, with no DNS or search domains; returns -1 if establish never succeeded.
		 */
		public synchronized int establishNoDns() {
			if (mEstablishedCache != null) {
				ParcelFileDescriptor fileDescriptor;
				try {
					VpnService.Builder builder = createBuilder(mName);
					mEstablishedCache.applyData(builder);
					fileDescriptor = builder.establish();
					if (fileDescriptor == null) {
						return -1;
					}
				} catch(final Exception ex){
				  ex.printStackTrace();
			      return -1;
				}
				return fileDescriptor.detachFd();
			}
			return -1;
		}
	}
}
