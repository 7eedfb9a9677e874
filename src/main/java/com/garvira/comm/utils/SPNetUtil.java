package com.garvira.comm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * 网络相关辅助函数
 */
public class SPNetUtil {
    public static final String EMPTY_WIFI_MAC = "00-00-00-00-00-00";

    /**
     * WIFI网卡MAC，格式 aa-bb-cc-dd-ee-ff；取不到时返回全0。
     */
    public static String getWifiMac(Context context) {
        String mac = null;
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] hw = (ni == null) ? null : ni.getHardwareAddress();
            if (hw != null && hw.length == 6) {
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) sb.append('-');
                    sb.append(String.format("%02x", b & 0xFF));
                }
                mac = sb.toString();
            }
        } catch (Throwable e) {
        }
        if (mac == null) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                mac = wm.getConnectionInfo().getMacAddress();
            } catch (Throwable e) {
            }
        }
        return TextUtils.isEmpty(mac) ? EMPTY_WIFI_MAC : mac.replace(':', '-').toLowerCase();
    }

    /**
     * 空、全0或系统屏蔽后的固定值(02-00-00-00-00-00)均视为无效MAC。
     */
    public static boolean isEmptyWifiMAC(String mac) {
        return TextUtils.isEmpty(mac) || EMPTY_WIFI_MAC.equals(mac) || "02-00-00-00-00-00".equals(mac);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 在主线程调用时抛出 NetworkOnMainThreadException。
     */
    public static void networkOnMainThreadException() {
        if (SPSystemUtil.isRunInMainThread()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /**
     * 当前网络类型位：1=WIFI, 2=中国移动, 4=中国电信, 8=中国联通；其他或无网络为0。
     */
    public static int getActiveNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = (cm == null) ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return 0;
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = (tm == null) ? "" : SPStringUtil.opt(tm.getSimOperator());
            if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
                return 2;
            }
            if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
                return 4;
            }
            if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
                return 8;
            }
        }
        return 0;
    }

    /**
     * 以指定主机名和IP构造地址对象（不做DNS查询）；IP非法时返回null。
     */
    public static InetAddress buildInet4Address(String host, String ip) {
        try {
            String[] parts = ip.trim().split("\\.");
            byte[] addr = new byte[4];
            for (int i = 0; i < 4; i++) {
                addr[i] = (byte) Integer.parseInt(parts[i]);
            }
            return InetAddress.getByAddress(host, addr);
        } catch (Exception e) {
            return null;
        }
    }
}
