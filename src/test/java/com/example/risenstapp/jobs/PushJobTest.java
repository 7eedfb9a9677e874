package com.example.risenstapp.jobs;

import android.app.Activity;

import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.activity.TransitionActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** A tap on a pushed notification while the app runs opens, through TransitionActivity, the view the push names. */
public class PushJobTest extends JobTest {

    @Test
    @Override
    public void run() throws Exception {
        steps("");
        Activity view = step("broadcast:com.huawei.android.push.intent.CLICK?pushMsg=[{\"vduuid\":\"AppCenter\",\"vdtitle\":\"应用中心\"}]");
        assertTrue(view instanceof AppCenterActivity);
        assertTrue(activities.get(activities.size() - 2).get() instanceof TransitionActivity);
        assertTrue(server.calls.toString().contains("/rsmas2/vd/vdcode?vduuid=AppCenter"));
        assertTrue(show(view).contains("移动审批"));
    }
}
