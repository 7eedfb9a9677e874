package com.example.risenstapp.jobs;

import android.content.Intent;

import com.example.risenstapp.activity.AppCenterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The update check at home start with its download and install; the app centre and the app-opening actions. */
public class UpdateJobTest extends JobTest {
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    @Override
    public void run() throws Exception {
        System.setProperty("stub.version", "2");
        try {
            assertTrue(steps("").contains("版本更新"));
            step("click:更新");
            assertTrue(server.requests.contains("/yhyd/download/risen_stapp_jzdj.apk"));
            assertEquals(APK, elsewhere.get(elsewhere.size() - 1).getType());
        } finally {
            System.clearProperty("stub.version");
        }
    }

    /** openApp starts the installed app with the user; openAppByCommand opens the command's link in the app that takes it; the app centre installs and deletes. */
    @Test
    public void appCentre() throws Exception {
        System.setProperty("start.installed", "com.example.meeting,com.tencent.mm:weixin");
        try {
            steps("");
            step("click:会议助手");
            Intent meeting = elsewhere.get(elsewhere.size() - 1);
            assertEquals("com.example.meeting", meeting.getPackage());
            assertEquals("rsapp", meeting.getStringExtra("userName"));
            step("click:微信");
            assertEquals("weixin://dl/chat", elsewhere.get(elsewhere.size() - 1).getDataString());
            assertTrue(step("click:应用中心") instanceof AppCenterActivity);
            step("click:安装");
            assertEquals(APK, elsewhere.get(elsewhere.size() - 1).getType());
            assertTrue(server.calls.toString().contains("/rsmas2/app/center/done?app=A1&act=add"));
            step("click:删除");
            assertTrue(server.calls.toString().contains("/rsmas2/app/center/done?app=A1&act=del"));
        } finally {
            System.clearProperty("start.installed");
        }
    }
}
