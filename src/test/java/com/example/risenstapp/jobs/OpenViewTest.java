package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.HomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** openRSView without a template id loads the view by vduuid once and keeps it; an unknown vduuid ends in the code's message. */
public class OpenViewTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        steps("click:通知公告;back;click:通知公告");
        assertTrue(top() instanceof FromListActivity);
        // The second open of 通知公告 reuses the kept view, so vduuid=notice is asked for only once.
        assertEquals(1, server.calls.stream().filter(c -> c.contains("vdcode?vduuid=notice")).count());

        steps("back;click:旧版应用");
        assertTrue(top() instanceof HomePageActivity);
        // An unknown vduuid leaves the user on home with the read-failure toast.
        assertEquals("数据读取失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(asked("vdcode?vduuid=oldApp") != null);
    }
}
