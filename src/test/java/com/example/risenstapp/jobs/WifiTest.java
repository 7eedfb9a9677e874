package com.example.risenstapp.jobs;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.example.risenstapp.util.ActionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** connectWifi: the device joins the office network and the portal's outer address is asked; a wrong key type never joins. */
public class WifiTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        // wait:2 lets the join and the auth request finish.
        steps("click:办公WiFi;wait:2");
        WifiManager wifi = (WifiManager) top().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiInfo returns the SSID in double quotes.
        assertEquals("\"RS-Office\"", wifi.getConnectionInfo().getSSID());
        assertTrue(server.calls.contains("GET http://203.0.113.10:4569/rsmas2/app/wifi/auth?user=U0001"));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // The progress dialog closes once auth succeeds.
        assertFalse(ActionUtil.wifiProgressDialog.isShowing());

        // calls records the request count before the join that must fail.
        int calls = server.calls.size();
        // A key type of '5' must not join, so the device stays on RS-Office.
        new ActionUtil(top()).setOnclick("connectWifi('RS-Guest','','5')");
        steps("wait:2");
        assertEquals("\"RS-Office\"", wifi.getConnectionInfo().getSSID());
        // A failed join sends no auth request and leaves the dialog open.
        assertEquals(calls, server.calls.size());
        assertTrue(ActionUtil.wifiProgressDialog.isShowing());
    }
}
