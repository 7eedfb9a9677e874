/*
 * Static entry point for the VPN SDK. login hands the connection settings to one shared
 * SPAuthSDKTask kept in mAuthTask, which reports progress through OnVPNLoginCallback; a later
 * login call without a host reuses that task to submit a verification code. After a success
 * message, startVPNTunnel starts the tunnel, and receivers registered here get its state updates
 * as broadcasts. Traffic can then go through the loopback HTTP proxy exposed by getHttpProxy,
 * sconnect and setWebViewProxy, while the bypass lists kept in PortalSession hold packages and
 * addresses. logout aborts the task, stops the tunnel and clears the session.
 */
package com.garvira.sportal.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPUriUtil;
import com.garvira.comm.utils.SPWebViewUtil;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPTunStatus;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.jni.LibSecurePortal;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.auth.SPAuthSDKTask;
import com.garvira.sportal.sdk.vpn.SPNCService;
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
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

// VPN接口类（可在非UI线程中调用）
public class SPVPNClient {

	// VPN登录成功的消息号
	public static final 	int		MSGID_LOGIN_SUCC = 0;
	// VPN登录失败的消息号
	public static final 	int		MSGID_LOGIN_FAIL = 256;
	// VPN登录需要短信验证码
	public static final 	int		MSGID_LOGIN_NEED_VCCODE_SMS = 33;
	// VPN登录需要邮箱验证码
	public static final 	int		MSGID_LOGIN_NEED_VCCODE_EMAIL = 34;
	// VPN登录需要TOKEN验证码
	public static final 	int		MSGID_LOGIN_NEED_VCCODE_TOKEN = 35;
	// VPN登录需要国密智能密码钥匙
	public static final 	int		MSGID_LOGIN_NEED_SECID_TOKEN  = 36;
	// VPN登录，需要手机号
	public static final 	int		MSGID_LOGIN_NEED_PHONE_NUM = 17;
	// VPN登录，需要Email地址
	public static final 	int		MSGID_LOGIN_NEED_EMAIL_ADDR = 18;

	// 登录接口配置参数名：VPN服务地址
	public static final 	String	PARAM_VPN_HOST = "vpn_host";
	// 登录接口配置参数名：VPN服务端口号
	public static final 	String	PARAM_VPN_PORT = "vpn_port";
	// 登录接口配置参数名：OEM标识
	public static final 	String	PARAM_OEM_NAME = "oem_name";
	// 登录接口配置参数名：VPN登录的用户名
	public static final 	String	PARAM_AUTH_USERNAME = "auth_username";
	// 登录接口配置参数名：VPN登录的密码
	public static final 	String	PARAM_AUTH_PASSWORD = "auth_password";
	// 登录接口配置参数名：SD卡密码
	public static final 	String	PARAM_SDCARD_PIN = "sdcard_pin";
	// 登录接口配置参数名：认证服务器
	public static final 	String	PARAM_AUTH_SERVER = "auth_server";
	// 登录接口配置参数名：需要验证码的目标地址
	public static final 	String	PARAM_VCODE_TARGET = "vcode_target";
	// 登录接口配置参数名：验证码
	public static final 	String	PARAM_VERIFY_CODE = "verify_code";
	// 登录接口配置参数名：代理认证方式
	public static final 	String	PARAM_PROXY_AUTHEN_ENABLE = "proxy_authen_enable";
	// 登录接口配置参数名：代理服务所需的登录用户名
	public static final 	String	PARAM_PROXY_AUTHEN_USER = "proxy_authen_user";
	// 登录接口配置参数名：代理服务所需的登录密码
	public static final 	String	PARAM_PROXY_AUTHEN_PASS = "proxy_authen_pass";
	// 登录接口配置参数名：不绕过代理
	public static final 	String	PARAM_PROXY_NO_BYPASS = "proxy_no_bypass";
	// 登录接口配置参数名：忽略HTTP代理
	public static final 	String	PARAM_PROXY_NO_HTTP = "proxy_no_http";
	// 登录接口配置参数名：忽略SOCKS4代理
	public static final 	String	PARAM_PROXY_NO_SOCKS4 = "proxy_no_socks4";
	// 登录接口配置参数名：忽略SOCKS5代理
	public static final 	String	PARAM_PROXY_NO_SOCKS5 = "proxy_no_socks5";



	// VPN登录部分的接口回调类
	public interface OnVPNLoginCallback {
		// VPN登录相关消息的回调，登录失败时第一个参数值为MSGID_LOGIN_FAIL，msgtext中包含原因，
		// 第一个参数值为MSGID_LOGIN_NEED_VCCODE_TOKEN、MSGID_LOGIN_NEED_VCCODE_SMS或MSGID_LOGIN_NEED_VCCODE_EMAIL时需要输入验证码，
		// 值为MSGID_LOGIN_SUCC时表示已经登录成功，可以调用startVPNTunnel函数启动VPN隧道。
		void onVPNLoginMessage(int messageid, String msgtext);
	}

	// 加载扩展so库的函数，库名为libXXXX.so时只需要传入XXXX
	public static void	loadNativeLibrary(String libname) { LibSecurePortal.systemLoadLibrary(libname); }

	// 登录VPN服务器；若未给出服务地址，则使用已有的登录会话提交验证码
	public static void login(Context context, Properties props, OnVPNLoginCallback callback) {
		// Only one login flow may be pending at a time; a second call made while the task is
		// pending is rejected through the callback, and the running task is left untouched.
		if (mAuthTask.get() != null && mAuthTask.get().isPending()) {
			if (callback != null)
				callback.onVPNLoginMessage(MSGID_LOGIN_FAIL, "[0F000009]另一个登录流程正在进行中");
			return;
		}

		// The context is stored application-wide; logout and getServiceList read it back later
		// through SPApplication.appContext().
		SPApplication.setAppContext(context);

		String vpn_host = props.getProperty(PARAM_VPN_HOST, "");
		// The port defaults to 443 when the property is absent.
		int vpn_port = SPStringUtil.propOptInt(props, PARAM_VPN_PORT, 443);
		// vpn_host may also be a full URL; for a URL with port 8443 and no vpn_port property, the
		// host comes from the URL and the port becomes 8443, while an explicit positive vpn_port
		// keeps precedence over the URL's port.
		URL vpn_url = SPUriUtil.parseURL(vpn_host);
		if (vpn_url != null) {
			if (!TextUtils.isEmpty(vpn_url.getHost()))
				vpn_host = vpn_url.getHost();
			if ((vpn_port < 1 || TextUtils.isEmpty(props.getProperty(PARAM_VPN_PORT))) && vpn_url.getPort() > 0)
				vpn_port = vpn_url.getPort();
		}
		vpn_host = SPStringUtil.opt(vpn_host);
		// An explicit oem_name takes precedence; otherwise hosts ending in the fixed domain suffix
		// get a built-in OEM name, and any other host leaves the OEM name as it was.
		String oem_name = SPStringUtil.opt(props.getProperty(PARAM_OEM_NAME, ""));
		if (oem_name.length() > 0) {
			SPApplication.setOEMName(oem_name);
		} else if (vpn_host.endsWith(".customer.example")) {
			SPApplication.setOEMName("bankcomm");
		}

		// A non-empty host with a positive port starts a fresh authentication; anything else is
		// treated as a verification-code submission on the existing task.
		if (vpn_host.length() > 0 && vpn_port > 0) {
			// hook_disable accepts true or yes in any letter case; any other value leaves the flag
			// as it was rather than clearing it.
			if ("true".equalsIgnoreCase(props.getProperty("hook_disable", ""))
					|| "yes".equalsIgnoreCase(props.getProperty("hook_disable", "")))
				PortalSession.hookDisabled.set(true);
			// initialize runs before fromProperties, so the props are applied to a freshly
			// initialized option set.
			PortalSession.proxyServerOption.initialize();
			PortalSession.proxyServerOption.fromProperties(props);
			// Pending tasks were already rejected above, so any task still stored here is aborted
			// before the new one replaces it.
			if (mAuthTask.get() != null)
				mAuthTask.get().abort();
			mAuthTask.set(new SPAuthSDKTask(context, callback));
			mAuthTask.get().vpnAuth(vpn_host, vpn_port, props);
		} else {
			// With no earlier task there is no login session to take the code, so the call fails
			// at once.
			if (mAuthTask.get() == null) {
				callback.onVPNLoginMessage(MSGID_LOGIN_FAIL, "[02000404]无效的登录会话");
			} else {
				// The new callback replaces the old one so that results for the code reach the
				// current caller; the username, target and code are read from props and are null
				// when absent.
				mAuthTask.get().setCallback(callback);
				mAuthTask.get().vpnVerifyCode(
						props.getProperty(PARAM_AUTH_USERNAME),
						props.getProperty(PARAM_VCODE_TARGET),
						props.getProperty(PARAM_VERIFY_CODE));
			}
		}
	}

	// 退出登录
	public static void    logout() {
		// Any login in progress is aborted and the tunnel is stopped before the session is
		// touched.
		if (mAuthTask.get() != null)
			mAuthTask.get().abort();
		SPNCServiceManagement.stopNC(null);
		// When no application context has been stored, only the abort and the tunnel stop happen.
		if (SPApplication.appContext() != null) {
			PortalSession session = PortalSession.instance(SPApplication.appContext());
			// The gateway is told of the logout, with no response handler, only when the session
			// is logged in; the local session is cleared in either case.
			if (session.isLogin()) {
				GatewayReq req = new GatewayReq("sac_logout");
				req.ticketstr = SPStringUtil.opt(session.me().ticketstr);
				GatewayBroker.request(req, PortalSession.vpnHost(), PortalSession.vpnPort(), PortalSession.vpnSNI(), null);
			}
			session.setLogin(null, null);
		}
	}

	// 判断VPN登录成功后是否需要建立VPN隧道
	public static boolean   needsNCVpnTunnel() {
		// The result is true only when the session is logged in and the tunnel service list is
		// non-empty; a login whose services are all in the proxy list returns false.
		PortalSession session = PortalSession.instance(null);
		return session.isLogin() && session.userdata().ncSvcList.size() > 0;
	}

	// 标识启动VPN隧道时的请求代号
	public final static int REQUEST_CODE_VPN_TUNNEL = 36010;

	// 标识接收VPN隧道状态更新消息的广播接收器的过滤原语（intent.action）
	public static final String ACTION_NC_TUNNEL_STATE = "com.garvira.sportal.sdk.vpn.MSG_ACTION";
	// VPN隧道相关的通知消息参数名称定义开始
	public static final String EXTRA_KEY_NC_TUNNEL_STATE   = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE";
	public static final String EXTRA_KEY_NC_TUNNEL_ERRCODE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";
	public static final String EXTRA_KEY_NC_TUNNEL_IP 	   = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_TUN_IP";
	// VPN隧道状态值定义
	public static final int	NC_TUNNEL_STATE_STOPED = 0;
	public static final int	NC_TUNNEL_STATE_CONNECTING = 1;
	public static final int	NC_TUNNEL_STATE_CONNECTED = 2;
	public static final int	NC_TUNNEL_STATE_ERROR = 3;

	// 启动VPN隧道
	public static void      startVPNTunnel(Context context, boolean showToast, int tryTimes) {
		// Forwards to startOrStopNC with both fixed flags set to true, passing showToast and
		// tryTimes through unchanged.
		SPNCServiceManagement.startOrStopNC(context, true, showToast, true, tryTimes); }

	// 向context登记VPN隧道状态更新接收器，使用ACTION_NC_TUNNEL_STATE声明IntentFilter过滤并接收VPN隧道状态更新消息
	public static void      registVPNTunnelStateReceiver(Context context, BroadcastReceiver receiver) {
		// Registers for ACTION_NC_TUNNEL_STATE; the same receiver is removed later with
		// unregistBroadcastReceiver.
		SPIntentUtil.registLocalReceiver(context, ACTION_NC_TUNNEL_STATE, receiver); }

	// 会话状态通知的广播过滤原语
	public static final String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";

	/**
	 * Same registration as for tunnel state, but for ACTION_SESSION_NOTIFY session notifications.
	 */
	public static void      resitSessionStateReceiver(Context context, BroadcastReceiver receiver) {
		SPIntentUtil.registLocalReceiver(context, ACTION_SESSION_NOTIFY, receiver); }

	/**
	 * Removes a receiver registered by either of the two methods above.
	 */
	public static void      unregistBroadcastReceiver(Context context, BroadcastReceiver receiver) {
		SPIntentUtil.unregistLocalReceiver(context, receiver); }

	// 判断是否正在进行网络钩子，返回true表示进行了钩子，返回false则无进行
	public static boolean   isNetHooking() { return SPLibBridge.isNetHooking(); }

	// 取出HTTP代理对象，该函数获得的代理对象可以被OkHttp和HttpURLConnection使用
	public static java.net.Proxy getHttpProxy() {
		// The proxy is addressed on the loopback address at the port reported by the native
		// bridge, and the port is read again on each call.
		SocketAddress sa = new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort());
		return new Proxy(Proxy.Type.HTTP, sa);
	}
	// 代理端口号
	public static int       getProxyPort() { return SPLibBridge.getProxyPort(); }

	// 设置SSL超时时间
	public static void      setSSLTimeout(int conn_timeout, int so_timeout) {
		// Both timeouts are sent as JSON strings, so 5000 and 30000 give
		// {"vpn_timeout_connect":"5000", "vpn_timeout_io":"30000"}; Locale.ENGLISH keeps the
		// digits ASCII whatever the device locale.
		String param = String.format(Locale.ENGLISH, "{\"vpn_timeout_connect\":\"%d\", \"vpn_timeout_io\":\"%d\"}", conn_timeout, so_timeout);
		SPLibBridge.exeCmd("sys_set_ssl_timeout", param, null); }

	// 添加直接连接真实IP的程序包名，传入空包名时清空列表
	public static void      addBypassPackageName(String packageName) {
		// The list holds each package name once; an empty or null name clears it.
		if (TextUtils.isEmpty(packageName))
			PortalSession.bypassPkgNames.clear();
		else if (!PortalSession.bypassPkgNames.contains(packageName))
			PortalSession.bypassPkgNames.add(packageName);
	}

	// 添加直连给定地址和端口范围的连接，域名会先解析成IP，port1和port2表示需要直连的目的端口范围（包含该端口），传入空地址时清空列表
	public static void      addBypassAddress(String ip, int port1, int port2) {
		if (TextUtils.isEmpty(ip))
			PortalSession.bypassAddresses.clear();
		else {
			try {
				// The host is resolved to a numeric address so entries compare by IP; a name that
				// fails to resolve is dropped and the list stays unchanged.
				SPInetAddress in = new SPInetAddress(), tmp;
				in.ip = InetAddress.getByName(ip).getHostAddress();
				// Ports may be given in either order, so 8080 and 80 become the range 80 to 8080.
				in.port1 = Math.min(port1, port2);
				in.port2 = Math.max(port1, port2);
				// Ranges starting at 0 or 1, or ending at 65536 or above, are ignored.
				if (in.port1 <= 1 || in.port2 >= 65536)
					return;
				// When an entry for the same IP takes the new range (mergePort returns true),
				// nothing is added; otherwise the range is appended as its own entry, so one IP
				// can appear more than once.
				for (int i = 0; i < PortalSession.bypassAddresses.size(); ++ i) {
					tmp = PortalSession.bypassAddresses.get(i);
					if (tmp.ip.equals(in.ip) && tmp.mergePort(in.port1, in.port2))
						return;
				}
				PortalSession.bypassAddresses.add(in);
			} catch (Exception ex) {  }
		}
	}

	// 将webview强制关联到VPN客户端内置的HTTP代理服务器
	public static void      setWebViewProxy(WebView webview) {
		// Points the WebView at the same loopback proxy that getHttpProxy returns.
		SPWebViewUtil.setProxy(webview, "127.0.0.1", getProxyPort());
	}

	// 在VPN登录成功后，取当前有权访问的服务列表
	public static List<SPServiceInfo> getServiceList() {
		// A new list is built on each call, with proxy services first and tunnel services after
		// them; changing it leaves the session's lists as they are.
		List<SPServiceInfo> tmp = new ArrayList<SPServiceInfo>();
		tmp.addAll(PortalSession.instance(SPApplication.appContext()).userdata().proxySvcList);
		tmp.addAll(PortalSession.instance(SPApplication.appContext()).userdata().ncSvcList);
		return tmp;
	}

	// 通过VPN隧道连接到指定的地址
	public static Socket    sconnect(String rhost, int rport, int nconn_timeout, int so_timeout, String proxy_username, String proxy_password) throws IOException {
		// A plain socket is opened to the local proxy, which is then asked for a tunnel with HTTP
		// CONNECT; the proxy's reply decides success.
		Proxy proxy = getHttpProxy();
		Socket sock = new Socket();
		sock.connect(proxy.address(), nconn_timeout);
		// The read timeout is set only when positive; with zero, reads block, and this includes
		// the handshake below.
		if (so_timeout > 0)
			sock.setSoTimeout(so_timeout);
		StringBuilder sb = new StringBuilder();
		sb.append("CONNECT ").append(rhost).append(":").append(rport).append(" HTTP/1.1\r\n");
		sb.append("Proxy-Authorization: Basic ");
		// The credentials are built by string concatenation, so null username and password, as
		// passed by the three-argument overload, become the literal text null:null.
		String s = "" + proxy_username + ":" + proxy_password;
		// NO_WRAP keeps the Base64 value on one line so it stays within a single header line.
		sb.append(Base64.encodeToString(s.getBytes(), Base64.NO_WRAP)).append("\r\n\r\n");
		sock.getOutputStream().write(sb.toString().getBytes());
		// The reply is read one byte at a time so nothing past the header's blank line is taken
		// from the stream; a header longer than 128 bytes stops the loop at the end of the buffer.
		byte bytes[] = new byte[128];
		int len = 0;
		InputStream in = sock.getInputStream();
		// 读取代理应答头，直到空行或缓冲区满
		while (len < bytes.length) {
			bytes[len ++] = (byte) in.read();
			// len > 4 makes sure four bytes exist before the check for CRLF CRLF.
			if (len > 4 && bytes[len - 4] == '\r'
					&& bytes[len - 3] == '\n'
					&& bytes[len - 2] == '\r'
					&& bytes[len - 1] == '\n')
				break;
		}
		String res = new String(bytes, 0, Math.min(len, bytes.length), "UTF-8");
		// Only a reply starting with the exact HTTP/1.1 200 status line counts as success; any
		// other reply closes the socket and raises IOException.
		if (!res.startsWith("HTTP/1.1 200 ")) {
			try {  sock.close();  } catch (Exception ex) {  }
			throw new IOException("Connect failed");
		}
		return sock;
	}

	/**
	 * Connects with no read timeout and with null proxy credentials.
	 */
	public static Socket    sconnect(String rhost, int rport, int nconn_timeout) throws IOException {
		return sconnect(rhost, rport, nconn_timeout, 0, null, null);
	}

	// 通过VPN隧道连接到指定的地址
	public static Socket    sconnect(String rhost, int rport, int nconn_timeout, String proxy_username, String proxy_password) throws IOException {
		return sconnect(rhost, rport, nconn_timeout, 0, proxy_username, proxy_password);
	}

	// 通过VPN隧道连接到指定的地址
	public static Socket    sconnect(String rhost, int rport, String proxy_username, String proxy_password) throws IOException {
		// Uses a fixed 6000 ms connect timeout and no read timeout.
		return sconnect(rhost, rport, 6000, proxy_username, proxy_password);
	}

	// 将目的地址映射到环回地址上
	public static int       mapToLoopback(String host, int port) {
		// Delegates to the native bridge; the returned int is whatever openProxyMapping gives for
		// this host and port.
		return SPLibBridge.openProxyMapping(0, host, port);
	}

	// 更新VPN认证子会话扩展参数
	public static void      updateAuthExtras(Properties extras) {
		// A null extras object is ignored; otherwise the properties reach the native session as
		// one JSON object.
		if (extras != null)
			SPLibBridge.exeCmdEx("session_set_auth_extra", SPJSONUtil.propertiesToObject(extras));
	}

	// 取隧道状态信息
	public static SPTunStatus getTunnelStatus() {
		// Hands back clone() of the status held by SPNCService rather than the shared object
		// itself.
		return SPNCService.tunnelStatus.clone();
	}

	// 内部临时数据-登录会话
	static private AtomicReference<SPAuthSDKTask>  mAuthTask = new AtomicReference<SPAuthSDKTask>(null);
}
