package com.garvira.sportal.sdk.deprecated;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.utils.SPUriUtil;
import com.garvira.comm.utils.SPWebViewUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.app.SPTunnelService;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The SDK class corresponding to VPN type authentication.
 */ 
public class SPSDKClientV1 {
	
	/**
	 * The Constant KEY_ERR_CODE is runtime error code obtained when BroadcastReceiver
	 * listens to the ACTION_RUNTIME_ERROR action
	 */
	public final static String KEY_ERR_CODE = "KEY_error.code";
	/**
	 * The Constant KEY_ERR_MSG is runtime error message obtained when BroadcastReceiver
	 * listens to the ACTION_RUNTIME_ERROR action
	 */
	public final static String KEY_ERR_MSG = "KEY_error.message";
	/**
	 * Runtime error event, broadcast when the heartbeat check reports a connection error
	 */
	public final static String ACTION_RUNTIME_ERROR = "com.garvira.sdk.runtime_error";
	/**
	 * Session notification event
	 */
	public final static String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";
	
	//login
	/**
	 * Login result notify and return authentication success 
	 */
	public final static int MSGID_LOGIN_SUCC			= 0;
	/**
	 * Login result notify and return authentication failured 
	 */
	public final static int MSGID_LOGIN_FAIL			= 0x100;
	/**
	 * Login result notify and ask for SMS authentication.
	 * Used By VPN Authorization
	 */
	public final static int MSGID_LOGIN_SECOND_SMS		= 0x21;
	/**
	 * Login result notify and ask for Email authentication.
	 * Used By VPN Authorization
	 */
	public final static int MSGID_LOGIN_SECOND_EMAIL	= 0x22;
	/**
	 * Login result notify and ask for Token authentication.
	 * Used By VPN Authorization
	 */
	public final static int MSGID_LOGIN_SECOND_TOKEN	= 0x23;
	//connected lost
	/**
	 * Message ID of the periodic heartbeat check; a detected connection error is
	 * reported through an {@link SPSDKClientV1#ACTION_RUNTIME_ERROR} broadcast.
	 */
	protected final static int MSGID_RUNTIME_ERROR		= 0x110;

	
	//default value, suggest not to change it
	protected final static long HEARTBEAT_TIMEOUT = 10*1000;

	/**
	 * Prohibit multiple login processes from running concurrently
	 */
	private static AtomicBoolean mLoginLock = new AtomicBoolean(false);
	private static AtomicLong mLoginSessionID = new AtomicLong(0);
	/**
	 * Login listener and callback
	 */
	private static OnSPortalListener sdkListener = null;
	private static Handler mainHandler = null;
	
	private static AtomicBoolean _ISSDK = new AtomicBoolean(false);
	
	/**
	 * Session-based login; currently does nothing.
	 * @param context - a app Context object
	 * @param props - a {@link Properties} Collection of authentication parameters
	 * @param callback - a {@link OnLoginCallback} use for receive login result
	 */
	public static void login2(final Context context, Properties props, final OnLoginCallback callback)
	{
	}

	/**
	 * This login process result notify through {@link SPSDKClientV1} {@link OnSPortalListener} and 
	 * supplemental verification is completed through the method login.
	 * @param context - a app Context object
	 * @param props - a {@link Properties} Collection of authentication parameters, compatible with legacy platform.
	 * @param l - the {@link OnSPortalListener} receive login result
	 */
	public static void login(Context context, Properties props, OnSPortalListener l) {
		login(context, SPortalConf.parse(props), l, false);
	}
	
	/**
	 * This login process result notify through {@link SPSDKClientV1} {@link OnSPortalListener} and 
	 * supplemental verification is completed through the method login.
	 * @param context - a app Context object
	 * @param conf - a {@link SPortalConf} object, SDK authentication parameters
	 * @param l - the {@link OnSPortalListener} receive login result
	 * @param sync - flag whether to run the login and callback on the calling thread
	 */
	public static void login(final Context context, final SPortalConf conf, final OnSPortalListener l, boolean sync) 
	{
		// The check on line 150 and the set on line 157 are two separate steps rather than one
		// compareAndSet. Two threads calling at the same moment can therefore both get past this
		// guard. The lock is cleared only at the end of LoginThread.run, on success or failure.
		if(mLoginLock.get()){
			if(l != null){
				l.onSPortalMessage(SPSDKClientV1.MSGID_LOGIN_FAIL, "[0F000009]\u53e6\u4e00\u4e2a\u767b\u5f55\u6d41\u7a0b\u6b63\u5728\u8fdb\u884c\u4e2d");
			}
			return;
		}
		
		// The lock is taken here. If anything below throws before the thread starts, the lock
		// stays set and every later login is refused.
		mLoginLock.set(true);
	
		// Lets vpn_host be a full URL. The host part replaces vpn_host, and the URL's port is used
		// only when no positive port was already configured.
		URL url = (conf != null) ? SPUriUtil.parseURL(conf.vpn_host) : null;
		if(url != null){
			if(!TextUtils.isEmpty(url.getHost()))
			{
				conf.vpn_host = url.getHost();
			}
			if(conf.vpn_port < 1 && url.getPort()>0){
				conf.vpn_port = url.getPort();
			}
		}
			
		// The login start time becomes the session id that loginSecond compares against, so a
		// challenge answer from an earlier login is ignored.
		mLoginSessionID.set(System.currentTimeMillis());
		_ISSDK.set(true);
		
        PLog.i("LOGIN");
        try{
	        PLog.v("pid:%d, name:%s", android.os.Process.myPid(), SPApplication.getPkgName(context));
        }
        catch(Exception e)
        {
        }
        SPApplication.setAppContext(context.getApplicationContext());
		//init the so files
		SPLibBridge.initLibrary(context);
		PortalSession.instance(context);
		
		//open the vpn service
		SPTunnelService.spStart(context);
			
		// The handler is created once and kept for the process. It runs the heartbeat: each
		// MSGID_RUNTIME_ERROR message checks the tunnel and then re-posts itself, so one check
		// runs every HEARTBEAT_TIMEOUT (10 s) until logout or the next login clears the queue.
		if(mainHandler == null){
			mainHandler = new Handler(Looper.getMainLooper(), 
					new Handler.Callback() {
						
						@Override
						public boolean handleMessage(Message msg) {
							if(msg.what == SPSDKClientV1.MSGID_RUNTIME_ERROR){
								// Removing pending copies first means that if more than one
								// heartbeat message was queued, they collapse back into a single
								// 10 s cycle.
								mainHandler.removeMessages(msg.what);
								heartBeat();
								mainHandler.sendEmptyMessageDelayed(SPSDKClientV1.MSGID_RUNTIME_ERROR, HEARTBEAT_TIMEOUT);
							}
							return false;
						}
					});
		}
		// Clears any heartbeat and pending listener messages left from an earlier session, so that
		// session's results don't reach the new listener.
		mainHandler.removeCallbacksAndMessages(null);
		
		sdkListener = l;
		
		SPortalConf pconfig = null;
		if(conf != null){
			pconfig = conf;
		} else {
			pconfig = SPortalConf.load(context);
		}
		
		// A config without extras, whether passed in or loaded, gets an empty bundle.
		if(pconfig.extras == null){
			pconfig.extras = new SPLiteBundle();
		}
		
		// Sets the "secm" extra to "0" on every login, replacing any value the caller supplied.
		pconfig.extras.put("secm", "0");
		
		final SPLoginTaskV1 task = new SPLoginTaskV1(context,
				null,
				pconfig.auth_emark,
				pconfig.auth_server,
				pconfig.auth_username,
				pconfig.auth_password,
				pconfig.sdcard_pin,
				pconfig.extras,
				null);

		Thread t = new LoginThread(pconfig, sync, task);
		// Runs inline only when sync is requested and the caller is off the main thread. A sync
		// request made from the main thread still gets its own thread, because the login blocks.
		if(sync && !SPSystemUtil.isRunInMainThread()){
			t.run();
		}
		else
		{
			t.start();
		}
	}
	
	/**
	 * This method only for process security verification challenge
	 * @param sid
	 * @param msgid - verification type, one of the following values:
	 * <p>&nbsp; &nbsp; &nbsp; &nbsp;{@link #MSGID_LOGIN_SECOND_SMS}
	 * <p>&nbsp; &nbsp; &nbsp; &nbsp;{@link #MSGID_LOGIN_SECOND_EMAIL}
	 * <p>&nbsp; &nbsp; &nbsp; &nbsp;{@link #MSGID_LOGIN_SECOND_TOKEN}
	 * <p>&nbsp; &nbsp; &nbsp; &nbsp;{@link #MSGID_LOGIN_SUCC}
	 * @param secpwd - security code or Token data.
	 */
	public static void loginSecond(long sid, int msgid, String secpwd) 
	{
		// An answer whose sid doesn't match the current login start time is dropped. Nothing else
		// is done with it.
		if(sid != mLoginSessionID.get())
			return;
	}
	
	/**
	 * Return whether a login has been started through this SDK
	 * @return - true once {@link #login(Context, SPortalConf, OnSPortalListener, boolean)}
	 * has started a login process, otherwise false
	 */
	public static boolean isSDK()
	{
		return _ISSDK.get();
	}
	
	/**
	 * Disconnect VPN connection
	 */
	public static void logout()
	{
		// Stops the heartbeat before the tunnel is torn down, so a disconnect caused by logging
		// out isn't broadcast as a runtime error.
		if(mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
		SPNCServiceManagement.stopNC(null);
		SPLogoutTaskV1.logout(null);
		
	}
	
	/**
	 * Return whether to use built-in 127.0.0.1:[port] to proxy network connection requests.
	 * Used To distinguish between all packet forwarding and TCP forwarding.
	 * @return true if it uses HTTP proxy to forward TCP request.
	 */
	public static boolean isNetHooking()
	{
		return SPLibBridge.isNetHooking();
	}

	/**
	 * Return local Android encryption proxy {@link java.net.Proxy},
	 * For example: You can use this Proxy do network request by {@link java.net.HttpURLConnection}
	 * @return a simple Proxy object
	 * @see {@link #isNetHooking()}
	 */
	public static Proxy getHttpProxy()
	{
		SocketAddress sa = new InetSocketAddress("127.0.0.1", 
			SPLibBridge.getProxyPort());
		return new Proxy(Proxy.Type.HTTP, sa);
	}
	
	/**
	 * Return local Android simple encryption proxy server port.
	 * @return local proxy server port.
	 */
	public static int getProxyPort()
	{
		return SPLibBridge.getProxyPort();
	}

	/**
	 * Set the network timeout to access the SSL GW.
	 * @param conn_timeout - The connection establishment timeout phase, in milliseconds
	 * @param so_timeout - The timeout after which to disconnect, in milliseconds
	 */
	public static void setSSLTimeout(int conn_timeout, int so_timeout)
	{
		// Both values are sent as JSON strings, not numbers. For example, (5000, 30000) gives
		// {"vpn_timeout_connect":"5000", "vpn_timeout_io":"30000"}.
		String param = String.format(Locale.ENGLISH, "{\"vpn_timeout_connect\":\"%d\", \"vpn_timeout_io\":\"%d\"}", conn_timeout, so_timeout);
		SPLibBridge.exeCmd("sys_set_timeout", param, null);
	}
	
	/**
	 * Represents a packet filtering rule, according to which data packets
	 * from a particular application will not be forwarded to SSL channel.
	 * @param pkgName - specifies the application package name, PackageName.
	 * An empty value clears all package rules added before.
	 * @see #isNetHooking()
	 */
	public static void addBypassPackageName(String pkgName)
	{
		if(TextUtils.isEmpty(pkgName)){
			PortalSession.bypassPkgNames.clear();
		}
		else
		{
			PortalSession.bypassPkgNames.add(pkgName);
		}
	}
	
	/**
	 * Represents a packet filtering rule, according to which data packets
	 * to specific port on host ip or ip segment will not be forwarded.
	 * @param host - the host ip; an empty value clears all address rules added before;
	 * @param fromPort - the starting port number;
	 * @param toPort - The ending port number, which if less than the starting
	 * port, the starting port number.
	 * @see #isNetHooking()
	 */
	public static void addBypassAddress(String host, int fromPort, int toPort)
	{
		if(TextUtils.isEmpty(host)){
			PortalSession.bypassAddresses.clear();
		}
		else
		{
			try {
				SPInetAddress addr = new SPInetAddress();
				// The host is resolved to a literal IP when the rule is added, so later DNS
				// changes don't affect the rule. Hosts that fail to resolve are skipped without
				// any error.
				addr.ip = InetAddress.getByName(host).getHostAddress();
				addr.port1 = fromPort;
				// A reversed range shrinks to the single port fromPort. For example, (host, 8080,
				// 80) stores 8080 to 8080.
				addr.port2 = (toPort>=fromPort)?toPort:fromPort;//fromPort==toPort if toPort < fromPort
				PortalSession.bypassAddresses.add(addr);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Set SDK default encryption HTTP agent (local 127.0.0.1 and the proxy port)
	 * for the given WebView.
	 * @param webview - use WebView need to set HTTP agent
	 * @see {@link SPSDKClientV1#setSSLTimeout(int, int)},
	 * {@link SPSDKClientV1#getProxyPort()},
	 * {@link SPSDKClientV1#getHttpProxy()}
	 */
	public static void setWebViewProxy(WebView webview)
	{
		SPWebViewUtil.setProxy(webview, "127.0.0.1", getProxyPort());
	}
	
	/**
	 * Return a list of services configured in the background: proxy services
	 * followed by NC services.
	 * @return the list of services
	 */
	public static List<SPServiceInfo> getServiceList() 
	{
	    List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
	    // Each call builds a new list: proxy services first, then NC services. Changing the
	    // returned list does not change the session.
	    svcList.addAll(PortalSession.instance(SPApplication.appContext()).userdata().proxySvcList);
	    svcList.addAll(PortalSession.instance(SPApplication.appContext()).userdata().ncSvcList);
	    return svcList;
	}
	
	/**
	 * Open data channels to services on the server side and return an open {@link Socket} object,
	 * using an HTTP CONNECT request through the local proxy.
	 * 
	 * @param svcid - the id of service in background, from {@link SPServiceInfo#id}.
	 * @return the {@link Socket} object connected.
	 * @throws IOException - if the service is not found or fail to open a data channel.
	 */
	public static Socket getServiceSocket(int svcid) throws IOException
	{
		for(SPServiceInfo svc: getServiceList())
		{
		    if(svc.id == svcid)
            {
                // Connects to the service's first address and the start of its first port range. A
                // service with an empty ports list throws IndexOutOfBoundsException here instead
                // of IOException.
                return sconnect(svc.ip_start, svc.ports.get(0).from);
            }
		}
		throw new IOException("Service not fund");
	}

	/**
	 * Open data channels to services on the server side and return an open {@link Socket} object,
	 * using an HTTP CONNECT request through the local proxy.
	 * 
	 * @param host - the host ip;
	 * @param port - the port number
	 * @return the {@link Socket} object connected.
	 * @throws IOException - if fail to open a data channel.
	 */
	public static Socket sconnect(String host, int port) throws IOException
	{
		return sconnect(host, port, 6000);
	}

	/**
	 * Open data channels to services on the server side and return an open {@link Socket} object,
	 * using an HTTP CONNECT request through the local proxy.
	 * 
	 * @param host - the host ip
	 * @param port - the port number
	 * @param timeout - connect timeout milliseconds
	 * @return the {@link Socket} object connected.
	 * @throws IOException - if fail to open a data channel.
	 */
	public static Socket sconnect(String host, int port, int timeout) throws IOException
	{
		return sconnect(host, port, timeout, 0);
	}
	
	/**
	 * Open data channels to services on the server side and return an open {@link Socket} object,
	 * using an HTTP CONNECT request through the local proxy.
	 * 
	 * @param host - the host ip
	 * @param port - the port number
	 * @param timeout - connect timeout milliseconds
	 * @param sotimeout - net io timeout milliseconds
	 * @return the {@link Socket} object connected.
	 * @throws IOException - if fail to open a data channel.
	 */
	public static Socket sconnect(String host, int port, int timeout, int sotimeout) throws IOException
	{
		final Proxy proxy = SPSDKClientV1.getHttpProxy();
		final Socket conn = new Socket();
		conn.connect(proxy.address(), timeout);
		if(sotimeout > 0)
		{
			conn.setSoTimeout(sotimeout);
		}
		String request = "CONNECT "+host+":"+port+" HTTP/1.1\r\n\r\n";
		conn.getOutputStream().write(request.getBytes());
		byte[] bytes = new byte[128];
		InputStream input = conn.getInputStream();
		int len = 0;
		// Reads one byte per call until the blank line that ends the proxy's response headers, or
		// until 128 bytes have been read. read() returning -1 at end of stream is stored as a byte
		// rather than ending the loop, so a closed proxy fills the buffer and then fails the
		// status check.
		for(;len<128;){
			bytes[len++] = (byte) input.read();
			if (len > 4
                    && bytes[len - 4] == 0x0D
                    && bytes[len - 3] == 0x0A
                    && bytes[len - 2] == 0x0D
                    && bytes[len - 1] == 0x0A) {
                break;
            }
        }

        // Only an exact "HTTP/1.1 200 " status line counts as success. Any other reply, or a
        // header block longer than 128 bytes, closes the socket and throws. When it succeeds, the
        // caller gets the socket positioned right after the proxy headers, ready for tunnelled
        // data.
        if(new String(bytes, 0, Math.min(len, bytes.length), "UTF-8").startsWith("HTTP/1.1 200 ")){
        	return conn;
        }

        try{
        	conn.close();
        } catch(Exception e) {;}
        
        throw new IOException("Connect failed");
	}

	/**
	 * Apply for a binding/mapping connection to a particular protocol
	 * service on that server.
	 *
	 * @param host - the host ip/hostname
	 * @param port - the port number
	 * @return - the local port of the mapping returned by the native library.
	 */
	public static int getServiceLoopbackPort(String host, int port)
	{
		return SPLibBridge.openProxyMapping(0, host, port);
	}

	/**
	 * Temporary file encryption method
	 * @param src - Source file
	 * @param dst - Target file
	 * @param pwd - Password
	 * @return - true on success, false on failure
	 */
	public static boolean encryptFile(String src, String dst, String pwd)
	{
		return SPLibBridge.encryptFile(true, src, dst, pwd);
	}

	/**
	 * Temporary file decryption method
	 * @param src - Source file
	 * @param dst - Target file
	 * @param pwd - Password
	 * @return - true on success, false on failure
	 */
	public static boolean decryptFile(String src, String dst, String pwd)
	{
		return SPLibBridge.encryptFile(false, src, dst, pwd);
	}

	/**
	 * Add a SSL public-key pin rule, for example:
	 * <p>  &nbsp; &nbsp; &nbsp; &nbsp; putSSLFingerprint("gateway.example",  443,  "SHA1/....,SHA1/.....,SHA1/.....");
	 * <p>  &nbsp; &nbsp; &nbsp; &nbsp; putSSLFingerprint("*.gateway.example", 0,  "SHA256/....,SHA256/.....");
	 * <p>  &nbsp; &nbsp; &nbsp; &nbsp; putSSLFingerprint("*.*.gateway.example", 0,  "SHA256/....,SHA1/......");
	 * @param host - a host name or format similar to "*.*.gateway.example"; an empty value is rejected.
	 * @param port - The port number or 0 which is associated with the host param.
	 * @param csv - String of comma-separated public key digests, e.g :"SHA256/...." or
	 *            "SHA256/....,SHA256/......" or "SHA256/...,SHA1/.....".
	 * @return - true if add succeeded
	 */
	public static boolean putSSLFingerprint(String host, int port, String csv){
		if(TextUtils.isEmpty(host))
			return false;
		// The native call returns 0 on success. Any other value is reported as false.
		return 0 == SPLibBridge.putSSLFingerprint(host, port, csv);
	}

	/**
	 * Clear all SSL public-key pin add before
	 */
	public static void clearSSLFingerprint(){
		// A null host with an empty csv clears every pin rule. putSSLFingerprint blocks an empty
		// host from the public side so that callers can't trigger this clear by accident.
		SPLibBridge.putSSLFingerprint(null, 0, "");
	}

	/**
	 * Check if the ssl fingerprint is matching the SSL rule or not
	 * @param host - the host
	 * @param port - the port number
	 * @param servername - the server name
	 * @param fingerprint - A comma-separated list of the certificate chain public key digest
	 *            value, the leaf certificate is placed in the first place.
	 * @return - true if the fingerprint is valid for certain host.
	 */
	public static boolean checkSSLFingerprint(String host, int port, String servername, String fingerprint) {
		return SPLibBridge.checkSSLFingerprint(host, port, servername, fingerprint);
	}

	/**
	 * Dynamically update your username or other information in the background.
	 * @param extras - the {@link Properties} instance item; nothing is done if it is null
	 */
	public static void updateAuthExtras(Properties extras){
		if(null != extras)
		{
			JSONObject json = new JSONObject();
			Enumeration<?> enu = extras.propertyNames();
			while(enu.hasMoreElements()){
				// The cast is safe because propertyNames only yields keys from Properties, which
				// are expected to be Strings. A non-String key added through the Hashtable API
				// would throw ClassCastException here.
				String key = (String) enu.nextElement();
				SPJSONUtil.put(json, key, extras.getProperty(key));
			}
			SPLibBridge.exeCmd("session_set_auth_extra", json.toString(), null);
		}
	}

	/**
	 * Check if SSL connetion is still connected.
	 * Broadcast the current run-time error if it disconnects.
	 */
	private static void heartBeat()
	{
		int errcode = SPLibBridge.exeCmd("sys_get_error", "{}", null);
		// The low 16 bits hold the error number. Only 1040 is broadcast; every other value is
		// ignored. The message lookup uses the code with the sign bit cleared, not the masked
		// value.
		final int err = errcode&0xFFFF;
		// Skips the broadcast when no application context has been set yet.
		if(1040 == err && SPApplication.appContext()!=null){
			final Bundle data = new Bundle();
			data.putInt(KEY_ERR_CODE, err);
			data.putString(KEY_ERR_MSG, GatewayErrorText.getErrMsg(errcode&0x7FFFFFFF));
			SPIntentUtil.sendLocalBroadcast(SPApplication.appContext(), ACTION_RUNTIME_ERROR, data);
		}
	}
	
	private static class LoginThread extends Thread 
	{
		private SPLoginTaskV1 task;
		private boolean sync;
		private SPortalConf conf;
		
		public LoginThread(SPortalConf conf, boolean sync, SPLoginTaskV1 task)
		{
			this.conf = conf;
			this.sync = sync;
			this.task = task;
		}
		
		@Override
		public void run() {

			// The gateway address must be set before task.login() runs, since the task connects to
			// it.
			PortalSession.setVpnAddress(conf.vpn_host, conf.vpn_port, conf.vpn_sni, true);
			
			String err = this.task.login();

			if(TextUtils.isEmpty(err)){
				// The heartbeat is scheduled only after a successful login. A failed login leaves
				// no periodic check running.
				fireMsg(MSGID_LOGIN_SUCC, "");
				if(mainHandler != null){
					mainHandler.sendEmptyMessageDelayed(MSGID_RUNTIME_ERROR, HEARTBEAT_TIMEOUT);
				}
			} else {
				fireMsg(MSGID_LOGIN_FAIL, err);
			}
			
			SPSDKClientV1.mLoginLock.set(false);
		}

		private void fireMsg(int msgid, String msgtext)
		{
			PLog.i("LOGIN RSP[%d, %s]", msgid, msgtext);
			if(sdkListener != null) {
				// When sync is set, the listener is called on the login thread itself. Otherwise
				// the call is posted to the main looper, so listeners normally receive messages on
				// the main thread.
				if(sync || mainHandler == null) {
					sdkListener.onSPortalMessage(msgid, msgtext);
				} else {
					mainHandler.post(new MsgTask(msgid, msgtext));
				}
			}
		}
	}
	
	private static class MsgTask implements Runnable {

		private int msgid;
		private String msgtext;
		public MsgTask(int msgid, String msgtext)
		{
			this.msgid = msgid;
			this.msgtext = msgtext;
		}
		
		@Override
		public void run() {
			// Reads the listener when the message runs, not when it was posted. If a newer login
			// has replaced sdkListener by then, the message goes to the newer listener.
			if(SPSDKClientV1.sdkListener != null){
				SPSDKClientV1.sdkListener.onSPortalMessage(msgid, msgtext);
			}
		}
	}

	public static interface OnSPortalListener
	{
		public void onSPortalMessage(int msgid, String msgtext);
	}
	
	/**
	 * This is an inner class, not a static one, so subclasses need an enclosing SPSDKClientV1
	 * instance. The tpl argument is always passed as "".
	 */
	public abstract class OnLoginCallback implements OnSPortalListener
	{
		public abstract void OnSDKClientLoginMessage(int msgid, String msgtext, String tpl);

		@Override
		public void onSPortalMessage(int msgid, String msgtext) {
			OnSDKClientLoginMessage(msgid, msgtext, "");
		}
	}
}
