package com.example.risenstapp.jobs;

import android.content.Intent;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LocationAreaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GPS sign-in (Baidu map): a point's 签到 is kept by the server; the records (AMap) show it, and navigation needs a map app. */
public class GpsSignInTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        assertTrue(steps("click:外勤签到;click:bmapView/1").contains("市政府大楼"));
        steps("click:签到");
        assertTrue(server.calls.contains("POST http://203.0.113.10:4569/rsmas2/app/gps/sign pointUuid=P001&user=U0001&"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof HomePageActivity);

        List<String> record = steps("click:签到记录;click:map_view/2");
        assertTrue(top() instanceof LocationAreaActivity);
        assertTrue(record.contains("市政府大楼") && record.contains("U0001"));
        steps("click:area_image");
        assertEquals("没有安装高德/百度地图客户端", ShadowToast.getTextOfLatestToast());
    }

    /** With AMap installed on the device, navigation from the record of a sign-in opens AMap's route to the point. */
    @Test
    public void navigateOpensTheInstalledMapApp() throws Exception {
        System.setProperty("start.installed", "com.autonavi.minimap:androidamap");
        try {
            steps("click:外勤签到;click:bmapView/1;click:签到;click:签到记录;click:map_view/2;click:area_image");
            assertEquals(1, elsewhere.size());
            Intent navi = elsewhere.get(0);
            assertEquals("com.autonavi.minimap", navi.getPackage());
            assertTrue(navi.getDataString(), navi.getDataString().startsWith("androidamap://navi?"));
        } finally {
            System.clearProperty("start.installed");
        }
    }
}
