/*
 * Collects device facts into a string map: OS, build fields, name, Wi-Fi MAC, IMEI, serial, a
 * persisted device id, root status and package name. It also offers checks for emulator, tablet,
 * landscape and root. getDeviceInfo calls the other helpers. getDevID hashes a hardware-based id
 * with SPStringUtil.md5 and stores it in the "sportal_devinfo" preferences for later calls. Most
 * lookups catch errors and fall back to empty strings or defaults instead of throwing.
 */
package com.garvira.comm.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Device utility
 */
public class SPDeviceUtil {
    /**
     * private constructor
     */
    private SPDeviceUtil() {
    }

    /**
     * get device info
     * @param context context
     * @return device info
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> devinfos = new HashMap<String, String>();
        try {
            // A null context falls back to the application context, so callers may pass null.
            if (context == null) {
                context = SPApplication.appContext();
            }
            devinfos.put("os", "Android");
            devinfos.put("os_version", Build.VERSION.RELEASE);
            devinfos.put("model", Build.MODEL);
            devinfos.put("product", Build.PRODUCT);
            devinfos.put("name", getDeviceName(context));
            devinfos.put("wifi_address", SPNetUtil.getWifiMac(context));
            devinfos.put("imei", getIMEI(context));
            devinfos.put("serial", Build.SERIAL);
            devinfos.put("manufacturer", Build.MANUFACTURER);
            devinfos.put("devid", getDevID(context));

            devinfos.put("antivirus", "1");
            devinfos.put("rooted", isRooted() ? "1" : "0");
            devinfos.put("package_name", SPApplication.getPkgName(context));
        } catch (Exception ex) {
            PLog.v(ex);
        }
        return devinfos;
    }

    /**
     * get devid
     * @param context context
     * @return devid
     */
    private static String getDevID(Context context) {
        String devid;
        SharedPreferences sp = context.getSharedPreferences("sportal_devinfo", Context.MODE_PRIVATE);
        if (sp != null) {
            devid = sp.getString("devid", "");
        } else {
            devid = "";
        }
        // A stored id is reused only if it is exactly 32 characters long; an empty, missing or
        // differently sized value is rebuilt and saved.
        if (TextUtils.isEmpty(devid) || devid.length() != 32) {
            String wifi = SPNetUtil.getWifiMac(context);
            String imei = getIMEI(context);
            // If both IMEI and MAC are unusable, ANDROID_ID is hashed. Otherwise MAC and IMEI are
            // joined, so MAC "aa:bb" with an empty IMEI hashes "aa:bb".
            if (TextUtils.isEmpty(imei) && SPNetUtil.isEmptyWifiMAC(wifi)) {
                devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                devid = wifi + imei;
            }
            devid = SPStringUtil.md5(devid);
            // commit() writes synchronously, so the id is saved before it is returned.
            SharedPreferences.Editor spe = context.getSharedPreferences("sportal_devinfo", Context.MODE_PRIVATE).edit();
            spe.putString("devid", devid);
            spe.commit();
        }
        return devid;
    }

    /**
     * get device name
     * @param context context.
     * @return device name.
     */
    public static String getDeviceName(Context context) {
        String devname = "";
        try {
            // getDefaultAdapter() returns null on devices without Bluetooth; the resulting
            // exception is caught, and the name stays empty.
            devname = SPStringUtil.opt(BluetoothAdapter.getDefaultAdapter().getName());
        } catch (Throwable e) {
            // ignore error
        }
        // Second source: the "device_name" system setting, used only when Bluetooth gave no name.
        if (SPStringUtil.opt(devname).length() < 1) {
            try {
                devname = SPStringUtil.opt(Settings.System.getString(context.getContentResolver(), "device_name"));
            } catch (Throwable e) {
                // ignore error
            }
        }
        devname = SPStringUtil.opt(devname);
        // Last resort: brand and model joined by a space, so the result is never empty.
        if (devname.length() <= 0) {
            devname = Build.BRAND + " " + Build.MODEL;
        }
        return devname;
    }

    /**
     * the device IMEI
     * @param context context.
     * @return the imei.
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony permission throws SecurityException, and a null manager throws
            // NullPointerException; both leave imei as "".
            imei = SPStringUtil.opt(tm.getDeviceId());
        } catch (Exception e) {
            // ignore error
        }
        return imei;
    }

    /**
     * get the sdk version int
     * @return sdk version int
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * check is emulator
     * @return true if is emulator and false if not
     */
    public static boolean isEmulator() {
        boolean isEmulator = false;
        // A null PRODUCT counts as not an emulator.
        if (Build.PRODUCT != null) {
            // Matches an exact "sdk" or any product containing "_sdk" or "sdk_", such as
            // "sdk_x86".
            if (Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("_sdk") || Build.PRODUCT.contains("sdk_")) {
                isEmulator = true;
            } else {
                isEmulator = false;
            }
        }
        return isEmulator;
    }

    /**
     * check is tablet
     * @param context context
     * @return true if the device is tablet or false
     */
    public static boolean isTablet(Context context) {
        // Masks out the screen size bits; LARGE or any larger size class counts as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * check is landscape
     * @param context context
     * @return true if the screen is landscape
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRooted() {
        // Short-circuits in order: the Superuser.apk file, then the su paths, then a which-su
        // process, which runs only if both file checks fail.
        return checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
    }

    private static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        return new File("/system/app/Superuser.apk").exists();
    }

    private static boolean checkRootMethod3() {
        String[] paths = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkRootMethod4() {
        Process process = null;
        try {
            // Runs "which su"; any line of output means su was found on the path.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                if (process != null) {
                    process.destroy();
                }
                return true;
            } else {
                if (process != null) {
                    process.destroy();
                }
                return false;
            }
        } catch (Throwable e) {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
    }
}
