package com.garvira.comm.utils;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * 系统相关辅助函数
 */
public class SPSystemUtil {

    public static boolean isRunInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 休眠，忽略中断。
     */
    public static void sleepEx(long ms) {
        sleepEx(ms, 0);
    }

    public static void sleepEx(long ms, int nanos) {
        try {
            Thread.sleep(ms, nanos);
        } catch (InterruptedException e) {
        }
    }

    /**
     * APK 打包时间（毫秒），取安装包中 classes.dex 的时间，没有时取安装包文件的时间；读取失败返回0。
     */
    public static long getAppPackTime(Context context) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            return ze == null ? new java.io.File(context.getApplicationInfo().sourceDir).lastModified() : ze.getTime();
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                if (zf != null) zf.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 指定包的第一个签名（字节），找不到返回空数组。
     */
    public static byte[] getSignature(Context context, String pkgname) {
        try {
            Signature[] signs = context.getPackageManager()
                    .getPackageInfo(pkgname, PackageManager.GET_SIGNATURES).signatures;
            if (signs != null && signs.length > 0) {
                return signs[0].toByteArray();
            }
        } catch (Exception e) {
        }
        return new byte[0];
    }

    public static void killProcess(Context context, int pid, String pkgname) {
        android.os.Process.killProcess(pid);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.killBackgroundProcesses(pkgname);
        }
    }

    /**
     * 已激活的设备管理器组件名列表。
     */
    public static JSONArray getActiveAdmins(Context context) {
        JSONArray admins = new JSONArray();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> list = (dpm == null) ? null : dpm.getActiveAdmins();
        if (list != null) {
            for (ComponentName cn : list) {
                admins.put(cn.flattenToShortString());
            }
        }
        return admins;
    }
}
