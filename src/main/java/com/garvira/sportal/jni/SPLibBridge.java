package com.garvira.sportal.jni;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.IPHost;
import com.garvira.sportal.entry.SPLoadItem;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.entry.SPProxyServerOption;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserPolicy;
import com.garvira.sportal.gateway.GatewayLink;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPLibBridge {
	/**
	 * Mode values for nativeGetPort and setTunnelOptions: MODE_PROXY_PROXY asks for the proxy
	 * listening port, and MODE_PROXY_MAPPING asks for a port mapped to a given destination.
	 */
	public static final int MODE_RELAY         = 0;
	public static final int MODE_PROXY_PROXY   = 0x10;
	public static final int MODE_PROXY_MAPPING = 0x11;
	/**
	 * One of these SSL_FLAG_SMX values sits in the low four bits of the setTunnelOptions flags.
	 * SSL_FLAG_TWOWAY is bit 4 and is tested on its own, so 0x12 means two-way with SMX value 2.
	 */
	public static final int SSL_FLAG_SMX_SM1   = 0x01;
	public static final int SSL_FLAG_SMX_SM2   = 0x02;
	public static final int SSL_FLAG_SMX_SM3   = 0x03;
	public static final int SSL_FLAG_SMX_SM4   = 0x04;
	public static final int SSL_FLAG_TWOWAY    = 0x10;

	/**
	 * Set once and never reset, so only the first initLibrary call in the process does the setup
	 * work.
	 */
	private static AtomicBoolean _initialized = new AtomicBoolean(false);

	/**
	 * Returns false on the call that performs setup and true on every later call. Either way the
	 * return comes before the background thread has finished, after a 50 ms wait and the port
	 * poll.
	 */
	public static boolean initLibrary(final Context context) {
		if (_initialized.get() == false) {
			_initialized.set(true);

			//在一个独立的线程里加载xwalk库，尽可能快的返回调用
            new Thread(new SPRunnable<Context>(context.getApplicationContext()) {
				@Override
				public void run() {
					LibSecurePortal.systemLoadLibrary("xwalkcore");
					LibSecurePortal.systemLoadLibrary("xwalkdummy");
					
					// Storage probing failures are swallowed so that device info and fingerprints
					// are still sent.
					try {
						SPFileUtil.probeStorage(mUserObject);
					} catch (Throwable e) { }

					//同步操作系统信息
                    Map<String, String> devinfo = SPDeviceUtil.getDeviceInfo(mUserObject);
					// Gathers OS, device and path details into one object, which the native side
					// receives through sys_set_info before the log level and fingerprints are set.
					JSONObject json = new JSONObject();
					SPJSONUtil.put(json, "os",             "Android");
					SPJSONUtil.put(json, "os_version",     Build.VERSION.RELEASE);
					SPJSONUtil.put(json, "dev_model",      Build.MODEL);
					SPJSONUtil.put(json, "dev_id",         devinfo.get("devid"));
					SPJSONUtil.put(json, "pkgname",        LibSecurePortal.jniGetValue(mUserObject, "packagename"));
					SPJSONUtil.put(json, "wifi_mac",       LibSecurePortal.jniGetValue(mUserObject, "wifi_mac"));
					SPJSONUtil.put(json, "os_version_code", Build.VERSION.SDK_INT);
					SPJSONUtil.put(json, "android_id",     LibSecurePortal.jniGetValue(mUserObject, "android_id"));
                    SPJSONUtil.put(json, "app_priv_path",  LibSecurePortal.jniGetValue(mUserObject, "private_dir"));		//私有目录
					SPJSONUtil.put(json, "droid_sdcard",   SPFileUtil.getSdCardPath());
                    SPJSONUtil.put(json, "droid_extsdcard",SPFileUtil.getExtSdCardPath(mUserObject));
					exeCmd("sys_set_info", json.toString());

					//同步日志信息
					SPLog.level = isDebug() ? 0 : 3;

					//辅助线程休眠一小段时间
					SPSystemUtil.sleepEx(200);

					//同步已知的证书指纹
					String sslconf = SPFileUtil.readAssetsText(mUserObject, "sportal_ssl.conf");
					// The assets config is optional. When present, each entry in its fingerprints
					// array uses host, falling back to hostname, with port defaulting to 443. The
					// catch skips a malformed entry without stopping the loop.
					if (!TextUtils.isEmpty(sslconf)) {
						JSONObject jroot = SPJSONUtil.parseObject(sslconf);
						JSONArray jfps = (JSONArray)jroot.opt("fingerprints");
						for (int i = 0; jfps != null && i < jfps.length(); ++i) {
							try {
								JSONObject jfp = (JSONObject)jfps.get(i);
								String host = jfp.optString("host");
								String hostname = TextUtils.isEmpty(host) ? jfp.optString("hostname") : host;
								int port = jfp.optInt("port", 443);
								String fingerprint = jfp.optString("fingerprint");
								// This worker is not the main thread, so putSSLFingerprint sends
								// its request inline over the loopback HTTP port.
								putSSLFingerprint(hostname, port, fingerprint);
							} catch (Throwable e) { }
						}
					}
				}
            }).start();

			//等待VPN代理就绪
			SPSystemUtil.sleepEx(50);
			
			//获取代理监听端口
			getProxyPort();
			return false;
		}//end-if
		return true;
	}
	
	/**
	 * Single gateway to the native command dispatcher; it is synchronized so that only one native
	 * command runs at a time across threads. An empty or null param becomes "{}", and a null rsp
	 * is passed with length 0.
	 */
	public static synchronized int exeCmd(String cmd, String param, byte[] rsp) {
		int rsplen = rsp != null ? rsp.length : 0;
		return LibSecurePortal.nativeExeCmd(cmd, TextUtils.isEmpty(param) ? "{}" : param, rsp, rsplen);
	}
    /**
     * Runs a command with a 10240-byte reply buffer. errcode ends up as the reply's _errcode, or
     * Integer.MAX_VALUE when that key is absent; errmsg comes from _errmsg, and the parsed reply
     * is kept in json.
     */
    public static SPMsgRspEmpty exeCmdEx(String cmd, JSONObject param) {
        SPMsgRspEmpty errcode = new SPMsgRspEmpty();
        byte[] rspbytes = new byte[0x2800];

        errcode.errcode = exeCmd(cmd, param != null ? param.toString() : "{}", rspbytes);
        errcode.json = SPJSONUtil.parseObject(new String(rspbytes));
        errcode.errcode = errcode.json.optInt("_errcode", Integer.MAX_VALUE);
        errcode.errmsg = errcode.json.optString("_errmsg");
        return errcode;
    }
	/**
	 * Private shorthands that pass no reply buffer, so only the integer result comes back.
	 */
	private static int exeCmd(String cmd, String param) {
		return exeCmd(cmd, TextUtils.isEmpty(param) ? "{}" : param, null);
	}
	private static int exeCmd(String cmd) {
		return exeCmd(cmd, "{}", null);
	}

	/**
	 * Polls the native side up to 10 times, 20 ms apart, because its thread may still be starting.
	 * Returns 0 if no port appears within about 200 ms of sleeps.
	 */
	public static int getProxyPort() {
		for (int i = 0; i < 10; ++i) {
			int port = LibSecurePortal.nativeGetPort(SPLibBridge.MODE_PROXY_PROXY, "", 0);
			if (port != 0) return port;
			SPSystemUtil.sleepEx(20);//wait for thread-init
		}
		return 0;
	}

    /**
     * Asks the native side, in mapping mode, for a local port that forwards to dst_ip:dst_port.
     */
    public static int openProxyMapping(final int svcid, final String dst_ip, int dst_port) {
        return LibSecurePortal.nativeGetPort(MODE_PROXY_MAPPING, dst_ip, dst_port);
    }

	/**
	 * The JSON is built on the caller's thread. From the main thread, session_set_vpn runs on a
	 * new thread and this returns before the command completes.
	 */
	public static void setVpnAddress(final String hostname, final int port, final String sni) {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "vpn_host", hostname);
        SPJSONUtil.put(json, "vpn_port", port);
        SPJSONUtil.put(json, "vpn_sni",  sni);

        SPRunnable<String> r = new SPRunnable<String>(json.toString()) {
            public void run() {
                exeCmd("session_set_vpn", mUserObject);
            }
        };
        if (SPSystemUtil.isRunInMainThread())
            new Thread(r).start();
        else
            r.run();
	}

	
	/**
	 * Sends session_set_bypass with an address array and a package-name array. Each address's port
	 * is written as a TCP range built from port1 and port2, for example "tcp:80-443". Null or
	 * empty lists give empty arrays, not missing keys. Runs on a new thread from the main thread,
	 * otherwise inline.
	 */
	public static void setBypass(final List<SPInetAddress> addresses, final List<String> pkgnames) {
		Thread executor = new Thread() {
			public void run() {
				JSONObject json_req = new JSONObject();
				//
				JSONArray addrList = new JSONArray();
				if (addresses != null && addresses.size() > 0) {
					for (SPInetAddress addr : addresses) {
						JSONObject obj = new JSONObject();
						SPJSONUtil.put(obj, "ip",   addr.ip);
						SPJSONUtil.put(obj, "port", "tcp:" + addr.port1 + "-" + addr.port2);
						addrList.put(obj);
					}
				}
				SPJSONUtil.put(json_req, "address", addrList);
				//
				JSONArray pkgList = new JSONArray();
				if (pkgnames != null && pkgnames.size() > 0) {
					for (String pkg : pkgnames) {
						pkgList.put(pkg);
					}
				}
				SPJSONUtil.put(json_req, "pkgname", pkgList);
				//
				exeCmd("session_set_bypass", json_req.toString());
			}
		};
		if (SPSystemUtil.isRunInMainThread())
			executor.start();
		else
			executor.run();
	}

	
	/**
	 * Pushes the session to the native side with session_set_userdata. With uid 0 or below, only
	 * uid is sent and the other arguments are not read. With a positive uid, usrinfo,
	 * proxySvcList, iphosts, policy and policy.inetBlockingBlackList must be non-null, while loads
	 * and proxyOption may be null.
	 */
	public static void setUserData(int uid, Properties usrinfo, 
                                   List<SPServiceInfo> proxySvcList, 
                                   List<IPHost> iphosts, 
                                   SPUserPolicy policy, 
                                   List<SPLoadItem> loads, 
                                   SPProxyServerOption proxyOption) {
        JSONObject json_req = new JSONObject();
        SPJSONUtil.put(json_req, "uid", Integer.toString(uid));
        if (uid > 0) {
            SPJSONUtil.put(json_req, "oem_name",   SPApplication.oemName());
            SPJSONUtil.put(json_req, "eid",        usrinfo.getProperty("eid",        ""));
            SPJSONUtil.put(json_req, "auth_type",  usrinfo.getProperty("auth_type",  ""));
            SPJSONUtil.put(json_req, "username",   usrinfo.getProperty("username",   ""));
            SPJSONUtil.put(json_req, "ticket",     usrinfo.getProperty("ticket",     ""));

            String login_json = usrinfo.getProperty("login_json", "");
            // login_json is sent Base64-encoded with NO_WRAP; an empty value is sent as an empty
            // string, not encoded.
            String jstr = TextUtils.isEmpty(login_json) ? "" : Base64.encodeToString(login_json.getBytes(), Base64.NO_WRAP);
            SPJSONUtil.put(json_req, "login_json", jstr);

            SPJSONUtil.put(json_req, "tunnel_block_tlv", usrinfo.getProperty("tunnel_block_tlv", "0"));

            String cipher = usrinfo.getProperty("sslsmx_cipher", "");
            // sslsmx_enable and sslsmx_version carry the same number, which GatewayLink derives
            // from the cipher name.
            int ssl_smx = GatewayLink.getSSLSMXVersion(cipher);
            SPJSONUtil.put(json_req, "sslsmx_enable",   String.valueOf(ssl_smx));
            SPJSONUtil.put(json_req, "sslsmx_version",  String.valueOf(ssl_smx));
            SPJSONUtil.put(json_req, "sslsmx_alg_cipher", cipher);

            //vspace
            SPJSONUtil.put(json_req, "vspace_enable", policy.vspaceEnable ? "1" : "0");
            SPJSONUtil.put(json_req, "vspace_algo",   policy.vspaceAlgo);

            //hook
            SPJSONUtil.put(json_req, "net_hook_enable",   usrinfo.getProperty("net_hook_enable", "1"));
            
            //service
            JSONArray json_services = new JSONArray();
            for (SPServiceInfo svc : proxySvcList)
                json_services.put(svc.toJSON());
            SPJSONUtil.put(json_req, "service", json_services);

            //ip-hosts
            JSONArray json_iphosts = new JSONArray();
            for (IPHost iphost : iphosts) {
                String host = iphost.ip + " " + iphost.host;
                json_iphosts.put(host);
            }
            SPJSONUtil.put(json_req, "hosts", json_iphosts);
            
            //inet - blocking
            SPJSONUtil.put(json_req, "inet_blocking_enable", policy.inetBlockingEnable ? "1" : "0");
            JSONArray json_blacks = new JSONArray();
            for (SPIPRange iprange : policy.inetBlockingBlackList) {
                String addr = SPIPUtil.longToIP(iprange.start) + "-" + SPIPUtil.longToIP(iprange.end);
                json_blacks.put( addr );
            }
            SPJSONUtil.put(json_req, "inet_blocking_blacks", json_blacks);

            //loads
            JSONArray json_loads = new JSONArray();
            if (loads != null) {
                for (SPLoadItem item : loads) {
                    JSONObject load = new JSONObject();
                    SPJSONUtil.put(load, "host", item.host);
                    SPJSONUtil.put(load, "port", String.valueOf(item.port));
                    SPJSONUtil.put(load, "load", String.valueOf(item.load));
                    json_loads.put(load);
                }
            }
            SPJSONUtil.put(json_req, "loads", json_loads);

            //
            SPJSONUtil.put(json_req, "proxy_option", (proxyOption == null ? (new SPProxyServerOption()).initialize() : proxyOption).toJSON());

            // vspace white-list / black-list
            JSONArray json_vpwhites = new JSONArray();
            JSONArray json_vpblacks = new JSONArray();
            // Both lists are semicolon-separated strings; entries are trimmed and blanks dropped,
            // so "a; ;b;" gives ["a","b"]. When vspace is disabled, both arrays are sent empty.
            if (policy.vspaceEnable) {
                if (policy.vspaceWhiteList != null) {
                    String[] parts = policy.vspaceWhiteList.split(";");
                    for (String item : parts) {
                        String temp = item.trim();
                        if (temp.length() > 0)
                            json_vpwhites.put(temp);
                    }
                }
                if (policy.vspaceBlackList != null) {
                    String[] parts = policy.vspaceBlackList.split(";");
                    for (String item : parts) {
                        String temp = item.trim();
                        if (temp.length() > 0)
                            json_vpblacks.put(temp);
                    }
                }
            }
            SPJSONUtil.put(json_req, "vspace_whites", json_vpwhites);
            SPJSONUtil.put(json_req, "vspace_blacks", json_vpblacks);
        }
		exeCmd("session_set_userdata", json_req.toString());


        //check 'vspace erase on rooted'
        if (uid > 0 && policy != null && policy.vspaceEraseOnRooted) {
            // The erase check runs only after the user data has been sent, and only for a positive
            // uid whose policy asks for erasing on rooted devices.
            if (SPDeviceUtil.isRooted())
                eraseVSpace();
        }
	}

	
	/**
	 * Sends the network-connect settings with session_set_ncdata. vpn_port is written as a string,
	 * filter_enable is always "1", and null service or DNS lists become empty arrays.
	 */
	public static void setNCConfig(String vpn_host, int vpn_port, String ip, boolean dns_gateway, 
								   List<SPServiceInfo> svclist, List<String> dnsList, List<String> routeTable
								  ) {
		JSONObject json_req = new JSONObject();
		SPJSONUtil.put(json_req, "vpn_host", vpn_host);
		SPJSONUtil.putStr(json_req, "vpn_port", vpn_port);
		SPJSONUtil.put(json_req, "ip",       ip);
		SPJSONUtil.put(json_req, "oem_name", SPApplication.oemName());
		SPJSONUtil.put(json_req, "dns_gateway", dns_gateway ? "1" : "0");
		SPJSONUtil.put(json_req, "filter_enable", "1");

		JSONArray json_svclist = new JSONArray();
		JSONArray json_dns = new JSONArray();
		if (svclist != null) {
			for (SPServiceInfo svc : svclist) {
				json_svclist.put( svc.toJSON() );
			}
		}
		if (dnsList != null) {
			for (String dns : dnsList) {
				json_dns.put( dns );
			}
		}
		SPJSONUtil.put(json_req, "service", json_svclist);
		SPJSONUtil.put(json_req, "dns",     json_dns);
		exeCmd("session_set_ncdata", json_req.toString());
	}

	/**
	 * Installs a PFX certificate given as Base64 together with its password; ssl_smx is sent as a
	 * decimal string.
	 */
	public static int setSSLCertificate(String cert_base64, String password, int ssl_smx) {
		JSONObject json_req = new JSONObject();
        SPJSONUtil.put(json_req, "pfx_base64", cert_base64);
        SPJSONUtil.put(json_req, "password",   password);
        SPJSONUtil.put(json_req, "sslsmx_version", String.valueOf(ssl_smx));
		return exeCmd("ssl_certificate_set", json_req.toString());
	}

	/**
	 * Registers a fingerprint through the loopback HTTP channel, with port written as a quoted
	 * decimal. From the main thread the request runs on a new thread and 0 is returned at once;
	 * otherwise the reply's _errcode is returned.
	 */
	public static int putSSLFingerprint(final String host, final int port, final String fingerprint) {
		final String param = String.format(Locale.ENGLISH, 
										   "{\"host\":\"%s\", \"port\":\"%d\", \"fingerprint\":\"%s\"}", 
										   TextUtils.isEmpty(host) ? "" : host, 
										   port, fingerprint);
		if (SPSystemUtil.isRunInMainThread()) {
			new Thread() {
				public void run() {
					loopbackExeCmdEx("ssl_fingerprint_put", param);
				}
			}.start();
			return 0;
		}
		return loopbackExeCmdEx("ssl_fingerprint_put", param);
	}

	/**
	 * Starts with the same main-thread check that loopbackExeCmd uses. Returns true only when the
	 * native check returns 0; a null host or servername is sent as an empty string.
	 */
	public static boolean checkSSLFingerprint(String host, int port, String servername, String fingerprint) {
		SPNetUtil.networkOnMainThreadException();
		String param = String.format(Locale.ENGLISH, 
									 "{\"host\":\"%s\", \"port\":\"%d\", \"servername\":\"%s\", \"fingerprint\":\"%s\"}", 
									 TextUtils.isEmpty(host) ? "" : host, 
									 port, 
									 TextUtils.isEmpty(servername) ? "" : servername, 
									 fingerprint);
		return (0 == exeCmd("ssl_fingerprint_check", param));
	}

    /**
     * Each value goes through SPStringUtil.opt before sending, and the parsed reply with its error
     * code and message is returned.
     */
    public static SPMsgRspEmpty setSSLSMX(String cipher, String container, String app, String pin)
    {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "cipher",    SPStringUtil.opt(cipher));
        SPJSONUtil.put(json, "container", SPStringUtil.opt(container));
        SPJSONUtil.put(json, "app",       SPStringUtil.opt(app));
        SPJSONUtil.put(json, "pin",       SPStringUtil.opt(pin));
        return exeCmdEx("sys_set_ssl_smx", json);
    }
    
	/**
	 * Splits flags into two fields: two_way is 1 when SSL_FLAG_TWOWAY is set, and ssl_smx is the
	 * low four bits, so flags 0x13 send "1" and "3". svcid is always "0", and a null authdata is
	 * sent as an empty string instead of Base64.
	 */
	public static int setTunnelOptions(int mode, int app_port, int flags, byte[] authdata) {
		JSONObject json = new JSONObject();
		SPJSONUtil.putStr(json, "mode",     mode);
		SPJSONUtil.putStr(json, "app_port", app_port);
		SPJSONUtil.putStr(json, "two_way",  ((flags & SSL_FLAG_TWOWAY) > 0) ? 1 : 0);
		SPJSONUtil.putStr(json, "ssl_smx",  flags & 0x0F);
		SPJSONUtil.putStr(json, "svcid",    0);
		SPJSONUtil.put(json, "auth", authdata != null ? Base64.encodeToString(authdata, Base64.NO_WRAP) : "");
        return exeCmd("tunnel_set_option", json.toString());
	}
	
	/**
	 * The integer returned by the command is the result; no reply buffer is read.
	 */
	public static int getWhoami() {
		return exeCmd("session_get_whoami");
	}

	/**
	 * Off the main thread the erase runs inline. From the main thread it runs on a new thread, and
	 * this returns before it finishes.
	 */
	public static void eraseVSpace() {
        if (SPSystemUtil.isRunInMainThread()) {
            new Thread() {
                public void run() {
                    exeCmd("vspace_erase");
                }
            }.start();
        } else {
            exeCmd("vspace_erase");
        }
	}
	
	/**
	 * Reads the hook state into a 128-byte reply; a missing net field counts as 0, so the result
	 * is false.
	 */
	public static boolean isNetHooking() {
		byte[] rsp = new byte[0x80];
		exeCmd("sys_get_hook", "{}", rsp);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("net") > 0;
	}

	/**
	 * Reads the state through session_set_tunnel with set_tunnel_state "0"; a missing
	 * tunnel_enable in the reply gives false.
	 */
	public static boolean isTunnelEnabled() {
		byte[] rsp = new byte[0x80];
		exeCmd("session_set_tunnel", "{\"set_tunnel_state\":\"0\"}", rsp);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("tunnel_enable") > 0;
	}

	/**
	 * Sends state 1 when enabling and 2 when disabling. The return value is the tunnel_enable
	 * field from the reply.
	 */
	public static boolean setTunnelEnabled(boolean enabled) {
		byte[] rsp = new byte[0x80];
		String param = String.format(Locale.ENGLISH, "{\"state\":\"%d\"}", enabled ? 1 : 2);
		exeCmd("session_set_tunnel", param, rsp);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("tunnel_enable") > 0;
	}

    /**
     * Any nonzero result means debug; initLibrary uses this to choose log level 0 over 3.
     */
    public static boolean isDebug()   { return exeCmd("get_debug") != 0; }

	/**
	 * Keeps a cipher tail for each file on shared storage, named by the MD5 of the encrypted
	 * file's resolved path. A timestamped copy of srcfile is made first. On success the copy is
	 * deleted; on failure srcfile is deleted and rewritten from the copy.
	 */
	public static boolean encryptFile(boolean enc, String srcfile, String dstfile, String passw) {
		boolean ret = false;
		byte[] rsp = new byte[0x80];
        //get file-info of cipher-tail
        String dir = SPFileUtil.getSdCardPath() + "/Android/data/.secureportal/encrypt";
        (new File(dir)).mkdirs();
        //backup srcfile
        File backup = new File(srcfile + "." + System.currentTimeMillis());
        SPFileUtil.copyFile(new File(srcfile), backup);
        //
        srcfile = SPFileUtil.realpath(srcfile);
        dstfile = SPFileUtil.realpath(dstfile);
        // An empty destination, or one equal to the source ignoring case, means the work is done
        // in place on the source file.
        if (TextUtils.isEmpty(dstfile) || dstfile.equalsIgnoreCase(srcfile))
            dstfile = srcfile;
        //
        String cipher_file = "";
        String cipher_tail = "";
        // The tail file is named after the encrypted file: the destination when encrypting and the
        // source when decrypting. A later decrypt of that file therefore finds the tail that
        // encryption stored.
        if (enc) {
            cipher_file = dir + "/" + SPStringUtil.md5(dstfile);
        } else {
            cipher_file = dir + "/" + SPStringUtil.md5(srcfile);
            cipher_tail = new String(SPFileUtil.readFile(cipher_file));
        }
        //exec
		JSONObject json_req = new JSONObject();
        SPJSONUtil.put(json_req, "encrypt",     enc ? "1" : "0");
		SPJSONUtil.put(json_req, "src_file",    srcfile);
		SPJSONUtil.put(json_req, "dst_file",    dstfile);
		// The password is sent as Base64 of its default-charset bytes.
		SPJSONUtil.put(json_req, "password",    Base64.encodeToString(passw.getBytes(), Base64.NO_WRAP));
        SPJSONUtil.put(json_req, "cipher_tail", cipher_tail);
        //
		if (0 == exeCmd("vspace_crypt_file", json_req.toString(), rsp)) {
            // On success, encryption saves the returned cipher_tail, and decryption deletes the
            // tail file.
            if (enc) {
                JSONObject json = SPJSONUtil.parseObject(new String(rsp));
                SPFileUtil.writeFile(cipher_file, json.optString("cipher_tail").getBytes());
            } else {
                (new File(cipher_file)).delete();
            }
            //
			ret = true;
		}
        if (ret) {
            backup.delete();
        } else {
            (new File(srcfile)).delete();
            SPFileUtil.copyFile(backup, new File(srcfile));
        }
		return ret;
	}

	/**
	 * Works in a 65536-byte reply buffer. Plaintext is Base64-encoded before sending and the
	 * decrypted reply is decoded back to text, while ciphertext stays Base64 in both directions.
	 * If the command fails, data is returned unchanged.
	 */
	public static String encryptString(boolean enc, String data, String password, String algo) {
		JSONObject json_req = new JSONObject();
        SPJSONUtil.put(json_req, "encrypt", enc ? "1" : "0");
		SPJSONUtil.put(json_req, "password", password);
        if (!TextUtils.isEmpty(algo)) SPJSONUtil.put(json_req, "algorithm", algo);
        if (enc) {
            SPJSONUtil.put(json_req, "base64", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
        } else {
            SPJSONUtil.put(json_req, "base64", data);
        }
        //
        byte[] rsp = new byte[0x10000];
		if (0 == exeCmd("vspace_crypt_buffer", json_req.toString(), rsp)) {
			JSONObject json = SPJSONUtil.parseObject(new String(rsp));
            data = json.optString("base64");
            if (! enc)
                data = new String(Base64.decode(data, Base64.NO_WRAP));
		}
		return data;
	}
	

	/**
	 * Returns the reply's _errcode, or 0 when the key is missing, which includes the "{}" that a
	 * failed request yields.
	 */
	public static int loopbackExeCmdEx(String cmd, String param) {
		String rsp = loopbackExeCmd(cmd, param);
		JSONObject json = SPJSONUtil.parseObject(new String(rsp));
		return json.optInt("_errcode");
	}
	
	/**
	 * Posts param to /_inner/ plus the command name on the port from getProxyPort, with a 1 s
	 * connect timeout and a 2 s read timeout. The reply buffer is sized from Content-Length, and
	 * any exception leaves the result as "{}".
	 */
	private static String loopbackExeCmd(String cmd, String param)
	{
	    SPNetUtil.networkOnMainThreadException();
		String rspvalue = "{}";
		try {
			URL url = new URL("http://127.0.0.1:" + getProxyPort() + "/_inner/" + cmd);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));
			//write param
			conn.connect();
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(param);  
	        writer.close();
	        //read response
	        int rsplen = conn.getContentLength();
	        byte[] rspbytes = new byte[rsplen];
	        int left = rspbytes.length;
	        int offset = 0;
	        // Keeps reading until the declared length is filled, since a single read may return
	        // fewer bytes.
	        while (left > 0) {
	        	int count = conn.getInputStream().read(rspbytes, offset, left);
	        	left -= count;
	        	offset += count;
	        }
	        conn.getInputStream().close();
			conn.disconnect();

			rspvalue = new String(rspbytes);
		} catch (Exception e) {
		}
		return rspvalue;
	}
}
