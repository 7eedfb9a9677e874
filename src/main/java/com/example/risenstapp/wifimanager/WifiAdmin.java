package com.example.risenstapp.wifimanager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi连接：打开wifi、判断是否已连着指定wifi、按加密方式生成配置并连接
 * （连接结果由WifiReceiver监听）
 */
public class WifiAdmin {

    // createWifiInfo 的加密方式
    private static final int TYPE_NO_PASSWORD = 1;
    private static final int TYPE_WEP = 2;
    private static final int TYPE_WPA = 3;

    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * wifi关着时打开它并返回true；本来就开着返回false
     */
    public boolean openWifi() {
        if (mWifiManager.isWifiEnabled()) {
            return false;
        }
        return mWifiManager.setWifiEnabled(true);
    }

    /**
     * 当前是否正连着该wifi（系统返回的SSID带双引号）
     */
    public boolean isConnectCurWifi(String ssid) {
        return mWifiManager.getConnectionInfo() != null
                && ("\"" + ssid + "\"").equals(mWifiManager.getConnectionInfo().getSSID());
    }

    /**
     * @param type 1 无密码，2 WEP，3 WPA/WPA2
     */
    public WifiConfiguration createWifiInfo(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_NO_PASSWORD) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * 去掉该wifi原有的配置，加入新配置并连接
     */
    public boolean addNetwork(WifiConfiguration config, String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (("\"" + ssid + "\"").equals(c.SSID)) {
                    mWifiManager.removeNetwork(c.networkId);
                }
            }
        }
        int netId = mWifiManager.addNetwork(config);
        return mWifiManager.enableNetwork(netId, true);
    }
}
