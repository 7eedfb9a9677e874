/*
 * An Application subclass that installs MultiDex while attaching its base context and, on create,
 * stores the application context and registers the lifecycle handler. It also keeps one static OEM
 * name: setOEMName maps a few alias strings to canonical constants, stores the result and sends it
 * with per-OEM options as JSON to SPLibBridge under the command "sys_set_oem". The isOEM checks
 * compare that stored name case-insensitively.
 */
package com.garvira.comm.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.jni.SPLibBridge;

import org.json.JSONObject;

public class SPApplication extends Application {

    public static final String OEM_NONE = "";
    public static final String OEM_MPOLICY_ZJ = "mpolicy.zj";
    public static final String OEM_BANKCOMM = "bankcomm";
    public static final String OEM_SINA = "sina";
    public static final String OEM_SINOPEC = "sinopec";

    private static String OEM_NAME = OEM_NONE;
    private static Context appContext = null;


    public static String oemName() {
        return OEM_NAME;
    }

    public static void setOEMName(String oemName) {
        String oem = SPStringUtil.opt(oemName);
        // An empty result leaves the stored name unchanged and sends nothing. The first alias
        // check is exact, and the other two ignore case.
        if (oem.length() > 0) {
            if ("zsh_otp".equals(oem)) {
                oem = OEM_SINOPEC;
            } else if ("zjga".equalsIgnoreCase(oem)) {
                oem = OEM_MPOLICY_ZJ;
            } else if ("jtyh".equalsIgnoreCase(oem)) {
                oem = OEM_BANKCOMM;
            }
            OEM_NAME = oem;
            JSONObject argJO = new JSONObject();
            SPJSONUtil.put(argJO, "name", OEM_NAME);
            // Only one option branch runs, and an OEM without a branch sends just its name.
            if (isOEM_Sinopec()) {
                SPJSONUtil.put(argJO, "vpn_host_ttl", "-1");
            } else if (isOEM_MPolicyZJ()) {
                SPJSONUtil.put(argJO, "no_tun_filter", "1"); //不启用IP过滤
                SPJSONUtil.put(argJO, "ssl_smx_global", "1"); //国密通道始终启用
                SPJSONUtil.put(argJO, "ssl_smx_cipher", "ECC-SM4-SM3"); //国密套件强制锁定为全国密
            } else if (isOEM_Bankcomm()) {
                SPJSONUtil.put(argJO, "dns_gateway", "1"); //DNS本地转发功能
            }
            SPLibBridge.exeCmdEx("sys_set_oem", argJO);

        }
    }

    public static boolean isOEM_None() {
        // Treats both the empty default and the name "main" as no OEM.
        return TextUtils.isEmpty(OEM_NAME) || "main".equalsIgnoreCase(OEM_NAME);
    }

    public static boolean isOEM_MPolicyZJ() {
        return OEM_MPOLICY_ZJ.equalsIgnoreCase(OEM_NAME);
    }

    public static boolean isOEM_Sina() {
        return OEM_SINA.equalsIgnoreCase(OEM_NAME);
    }

    public static boolean isOEM_Bankcomm() {
        return OEM_BANKCOMM.equalsIgnoreCase(OEM_NAME);
    }

    public static boolean isOEM_Sinopec() {
        return OEM_SINOPEC.equalsIgnoreCase(OEM_NAME);
    }

    public SPApplication() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        spInitApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // failures of MultiDex installation are ignored
            MultiDex.install(this);
        } catch (Throwable e) {

        }

    }

    /**
     * Any Application can call this, not only this subclass; a null app changes nothing.
     */
    public static void spInitApp(Application app) {
        if (app != null) {
            appContext = app.getApplicationContext();
            SPAppLifecycleHandler.registerToApplication(app);
        }
    }

    /**
     * Null until spInitApp or setAppContext has run.
     */
    public static Context appContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Returns an empty string for a null context.
     */
    public static String getPkgName(Context context) {
        String pkgname = "";
        if (context != null) {
            pkgname = context.getPackageName();
        }
        return pkgname;
    }
}
