/*
 * Keeps one process-wide portal login session and mirrors it into the native layer through
 * SPLibBridge. The first instance(context) call builds the session; init then either wipes the
 * private cache files, when the package build time changed, or restores VPN address, credentials,
 * auth server, user and user data from them. Any change through setLogin or setUserdata goes
 * through resetSessionData, which pushes user info, service lists and policy to native code, and
 * persist(true), which rewrites the caches. The VPN address lives in static fields shared by every
 * caller and is re-sent to native code whenever it changes.
 */
package com.garvira.sportal.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.comm.utils.SPTripleDes;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPProxyServerOption;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.entry.SPortalConf;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PortalSession {

    /**
     * Static bypass lists, handed to SPLibBridge.setBypass each time resetSessionData pushes a
     * logged-in session; changes take effect on the next push.
     */
    public static List<String> bypassPkgNames = new ArrayList<String>();

    public static List<SPInetAddress> bypassAddresses = new ArrayList<SPInetAddress>();

    /**
     * When set, resetSessionData reports both net_hook_enable and vspace_enable as "0", whatever
     * the user data says.
     */
    public static AtomicBoolean hookDisabled = new AtomicBoolean(false);

    public static String hwaddr = "00-00-00-00-00-00";

    public static SPProxyServerOption proxyServerOption = new SPProxyServerOption();

    /**
     * Cache file names; init deletes them by these constants, while persist writes and reads the
     * same names as string literals, so both must change together.
     */
    private static final String CACHE_LOGIN   = "sp_cache_login";
    private static final String CACHE_AUTHSVR = "sp_cache_authsvr";
    private static final String CACHE_ME      = "sp_cache_me";
    private static final String CACHE_USERDAT = "sp_cache_userdata";

    private static PortalSession _instance = null;

    /**
     * Later calls pass their context to init, but init ignores it once a context is stored, so
     * only the first non-null context is ever used.
     */
    public static synchronized PortalSession instance(Context context) {
        if (_instance != null) {
            _instance.init(context);
            return _instance;
        }

        PortalSession session = new PortalSession(context);
        _instance = session;

        return session;
    }

    /**
     * Same as instance, plus a fresh push of the current user data to native code.
     */
    public static PortalSession restore(Context context) {
        PortalSession session = instance(context);
        session.resetSessionData();

        return session;
    }

    /**
     * Static, so every session sees one VPN address; setVpnAddress, init's config override and
     * persist(false) all write it.
     */
    private static String vpn_host = "";
    private static int vpn_port = 443;
    private static String vpn_sni = "";

    private Context _context;

    public String username = "";

    public String password = "";

    public SPPortalInfo portalInfo;

    public SPAuthServerInfo authsvr;

    public String app_identify;

    private SPUserInfo _me;

    private SPUserDataInfo _userdata;

    private SPLiteBundle _loginExtras;

    private IPHostCacheDoer _iphostCache;

    private PortalSession(Context context) {
        this.portalInfo = new SPPortalInfo();
        this.authsvr = new SPAuthServerInfo();
        this.app_identify = "";

        this._me = new SPUserInfo();
        this._userdata = new SPUserDataInfo();
        this._loginExtras = null;

        // An empty host fails the check in setVpnAddress and force is false, so this call changes
        // nothing and the defaults above stay.
        PortalSession.setVpnAddress("", 443, null);

        this._iphostCache = new IPHostCacheDoer();

        this.init(context);
    }

    private void init(Context context) {
        // Runs once per session: a null context is skipped and a second call returns here.
        if (context == null || _context != null) {
            return;
        }
        _context = context.getApplicationContext();

        SPNetUtil.isNetworkAvailable(_context);
        hwaddr = SPNetUtil.getWifiMac(_context);
        SPDeviceUtil.getDeviceInfo(_context);

        long pkgtime = SPSystemUtil.getAppPackTime(_context);
        SharedPreferences preference = _context.getSharedPreferences("sportal", Context.MODE_PRIVATE);
        // A missing preference reads as 0, so a first run with a real build time always takes the
        // delete branch; persist(false) runs only when the stored time matches a positive build
        // time.
        if (preference.getLong("app_build_time", 0) != pkgtime) {
            SPFileUtil.deletePrivateFile(_context, CACHE_LOGIN);
            SPFileUtil.deletePrivateFile(_context, CACHE_AUTHSVR);
            SPFileUtil.deletePrivateFile(_context, CACHE_ME);
            SPFileUtil.deletePrivateFile(_context, CACHE_USERDAT);
        } else if (pkgtime > 0) {
            // Restoring calls setUserdata, which in turn re-runs resetSessionData and
            // persist(true), so the caches are rewritten right after they are read.
            persist(false);
        }

        SPortalConf config = SPortalConf.load(_context);
        this.app_identify = config.app_identify;
        // A configured host overrides any restored address; the SNI is always taken from config,
        // but the port only when it is not 443, so a config port of 443 keeps the restored port,
        // e.g. 8443.
        if (!TextUtils.isEmpty(config.vpn_host)) {
            vpn_host = config.vpn_host;
            if (config.vpn_port != 443) {
                vpn_port = config.vpn_port;
            }
            vpn_sni = config.vpn_sni;
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni);
        }

        resetSessionData();
    }

    public static String vpnHost() {
        return vpn_host;
    }

    public static int vpnPort() {
        return vpn_port;
    }

    public static String vpnSNI() {
        return vpn_sni;
    }

    /**
     * A user id of 0 or below means logged out.
     */
    public boolean isLogin() {
        return _me.uid > 0;
    }

    public static void setVpnAddress(String host, int port, String sni) {
        setVpnAddress(host, port, sni, false);
    }

    public static void setVpnAddress(String host, int port, String sni, boolean force) {
        // The native layer is updated only for a positive port and non-empty host that differ from
        // the current values in host, port or SNI; force re-sends the current values even when
        // nothing changed.
        if ((port > 0 && !TextUtils.isEmpty(host)) &&
                (!SPStringUtil.equals(vpn_host, host) || vpn_port != port || !SPStringUtil.equals(vpn_sni, sni))) {
            vpn_host = TextUtils.isEmpty(host) ? "" : host;
            vpn_port = port;
            vpn_sni = sni;
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni);
        } else if (force) {
            SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni);
        }
    }

    /**
     * A null userinfo logs out by clearing the user, ip-host and service lists; only this branch
     * pushes to native code, a login just copies the user and stores it.
     */
    public void setLogin(SPUserInfo userinfo, SPLiteBundle extras) {
        if (userinfo != null) {
            _loginExtras = extras == null ? new SPLiteBundle() : extras;
            _me.copyFrom(userinfo);
        } else {
            _me.copyFrom(new SPUserInfo());
            _userdata.iphosts.clear();
            _userdata.proxySvcList.clear();
            _userdata.ncSvcList.clear();
            resetSessionData();
        }

        persist(true);
    }

    public SPUserInfo me() {
        return this._me;
    }

    public SPUserDataInfo userdata() {
        return this._userdata;
    }

    public void setUserdata(SPUserDataInfo info) {
        this._userdata = info == null ? new SPUserDataInfo() : info;

        resetSessionData();
        persist(true);
    }

    public void postOnline(Runnable runnable) {

    }

    public boolean isTunnelEnable() {
        return SPLibBridge.isTunnelEnabled();
    }

    /**
     * The NC service follows the tunnel state returned by native code, and only when the policy
     * enables it and at least one NC service exists.
     */
    public boolean setTunnelEnable(boolean b) {
        boolean start = SPLibBridge.setTunnelEnabled(b);
        if (_userdata.policy.pkgappNCEnable && _userdata.ncSvcList.size() > 0) {
            SPNCServiceManagement.startOrStopNC(_context, start, true, true);
        }

        return start;
    }

    public void resetSessionData() {
        // Logged in: build the native user-info set; logged out: clear native user data with all
        // nulls.
        if (_me.uid > 0) {
            final Properties usrinfo = new Properties();
            usrinfo.put("eid", String.valueOf(_me.eid));
            usrinfo.put("username", _me.username);
            usrinfo.put("auth_type", String.valueOf(_me.authsvr.sub_type));
            usrinfo.put("ticket", _me.ticketstr);
            usrinfo.put("login_json", makeLoginJSon());
            // Inverted on purpose to match the key's meaning: noBlockHeaderEnabled of 1 sends "0".
            usrinfo.put("tunnel_block_tlv", _userdata.noBlockHeaderEnabled > 0 ? "0" : "1");
            usrinfo.put("sslsmx_cipher", _userdata.smxAlgCipher);
            if (hookDisabled.get()) {
                usrinfo.put("net_hook_enable", "0");
                usrinfo.put("vspace_enable", "0");
            } else {
                usrinfo.put("net_hook_enable", _userdata.proxySvcList.size() > 0 ? "1" : "0");
                usrinfo.put("vspace_enable", _userdata.policy.vspaceEnable ? "1" : "0");
            }

            // The thread reads _me and _userdata when it runs, not when it is built, so later
            // replacements are what it sends.
            Thread doer = new Thread() {
                @Override
                public void run() {
                    SPLibBridge.setBypass(bypassAddresses, bypassPkgNames);

                    List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
                    svcList.addAll(_userdata.proxySvcList);
                    svcList.addAll(_userdata.ncSvcList);
                    SPLibBridge.setUserData(_me.uid, usrinfo, svcList,
                            _userdata.iphosts, _userdata.policy, _userdata.loads, proxyServerOption);
                }
            };

            // Native calls are moved off the main thread; elsewhere they run inline so they finish
            // before flushIPHost.
            if (SPSystemUtil.isRunInMainThread()) {
                doer.start();
            } else {
                doer.run();
            }

            flushIPHost();
        } else {
            SPLibBridge.setUserData(0, null, null, null, null, null, null);
        }
    }

    public String makeLoginJSon() {
        // Logged-out sessions produce an empty string, which resetSessionData never sends since it
        // only builds the JSON for uid > 0.
        if (this._me.uid > 0) {
            return LoginReq.makeLoginJSon(this.authsvr.id, this.authsvr.sub_id, this.authsvr.sub_type,
                    this.username, this.password, vpn_host, true, this._me.ticketstr, _loginExtras);
        }

        return "";
    }

    public void flushIPHost() {
        this._iphostCache.flushCache(this._userdata.iphosts);
    }

    @SuppressWarnings("deprecation")
    private void persist(boolean store) {
        if (_context != null) {
            if (store) {
                Properties login = new Properties();
                login.put("vpn_host", vpn_host);
                // The port is stored as an Integer, which is why the read side uses propOptInt
                // with a 443 default rather than getProperty.
                login.put("vpn_port", vpn_port);
                login.put("vpn_sni", vpn_sni == null ? "" : vpn_sni);
                login.put("username", SPTripleDes.encrypt(username));
                login.put("password", SPTripleDes.encrypt(password));
                SPFileUtil.writeObject(_context, "sp_cache_login", login);

                SPFileUtil.writeObject(_context, "sp_cache_authsvr", authsvr);

                // extra is held aside so the cached user never contains it, and restored on the
                // object kept in memory.
                JSONObject extra = _me.extra;
                _me.extra = null;
                SPFileUtil.writeObject(_context, "sp_cache_me", _me);
                _me.extra = extra;
                SPFileUtil.writeObject(_context, "sp_cache_userdata", _userdata);
            } else {
                Properties login = (Properties)SPFileUtil.readObject(_context, "sp_cache_login");
                // A missing login cache becomes empty properties, so every value below falls back
                // to its default.
                if (login == null) {
                    login = new Properties();
                }
                vpn_host = login.getProperty("vpn_host", "");
                vpn_port = SPStringUtil.propOptInt(login, "vpn_port", 443);
                vpn_sni = login.getProperty("vpn_sni", "");

                SPLibBridge.setVpnAddress(vpn_host, vpn_port, vpn_sni);

                username = SPTripleDes.decrypt(login.getProperty("username", ""));
                password = SPTripleDes.decrypt(login.getProperty("password", ""));

                authsvr = (SPAuthServerInfo)SPFileUtil.readObject(_context, "sp_cache_authsvr");
                if (authsvr == null) {
                    authsvr = new SPAuthServerInfo();
                }

                _me = (SPUserInfo)SPFileUtil.readObject(_context, "sp_cache_me");
                if (_me == null) {
                    _me = new SPUserInfo();
                }
                // Links the restored user to the restored auth server object, so both refer to one
                // instance.
                _me.authsvr = authsvr;

                SPUserDataInfo userdata = (SPUserDataInfo)SPFileUtil.readObject(_context, "sp_cache_userdata");
                setUserdata(userdata == null ? new SPUserDataInfo() : userdata);
            }

            SharedPreferences.Editor preference = _context.getSharedPreferences("sportal", Context.MODE_PRIVATE).edit();
            // Stamped after every read or write so the next init treats the caches as matching
            // this build.
            preference.putLong("app_build_time", SPSystemUtil.getAppPackTime(_context)).apply();
        }
    }
}
