// Stand-in for the device's Wi-Fi: a Robolectric shadow of WifiManager (registered in
// src/test/resources/robolectric.properties) that joins the networks the app enables.
package standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The access points in range are those of stubs/data/wifi.json (system property stub.wifi):
 * [{"ssid", "type" (1 open, 2 WEP, 3 WPA), "password"}]. Enabling a configured network with
 * attemptConnect joins it when its SSID is in range and its key fits the access point: the connection
 * info then names it, and NETWORK_STATE_CHANGED is broadcast as CONNECTED twice (the link comes up,
 * then its address), as a phone does. Otherwise it is broadcast once as DISCONNECTED.
 */
@Implements(WifiManager.class)
public class WifiDevice extends ShadowWifiManager {
    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = null;
        for (WifiConfiguration c : getConfiguredNetworks()) {
            config = c.networkId == netId ? c : config;
        }
        if (!enabled || !attemptConnect || config == null) {
            return enabled;
        }
        boolean joined = inRange(config);
        NetworkInfo info = ShadowNetworkInfo.newInstance(joined ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, joined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(info).setExtraInfo(config.SSID);
        if (joined) {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID(config.SSID.replace("\"", ""));
            shadowOf(wifi).setNetworkId(netId);
            setConnectionInfo(wifi);
        }
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        // These broadcasts are sent before enableNetwork returns. On Android, the system's Wi-Fi
        // service sends them later, as the connection comes up.
        for (int i = joined ? 2 : 1; i > 0; i--) {
            RuntimeEnvironment.getApplication().sendBroadcast(changed);
        }
        return enabled;
    }

    private static boolean inRange(WifiConfiguration config) {
        try {
            File file = new File(System.getProperty("stub.wifi", "stubs/data/wifi.json"));
            JSONArray aps = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < aps.length(); i++) {
                JSONObject ap = aps.getJSONObject(i);
                String key = "\"" + ap.getString("password") + "\"";
                if (!config.SSID.equals("\"" + ap.getString("ssid") + "\"")) {
                    continue;
                }
                switch (ap.getString("type")) {
                    case "1":
                        return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) && config.wepKeys[0] == null;
                    case "2":
                        return key.equals(config.wepKeys[0]);
                    default:
                        return key.equals(config.preSharedKey);
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
