package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.LocationAreaActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** AreaSearchView on the sign-in records (GPS_APP_002): the typed place is searched on enter; no match shows no marker. */
public class AreaSearchTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        // Signing in at points 1 and 2 leaves two places in the records, so the search has one to
        // drop.
        steps("click:外勤签到;click:bmapView/1;click:签到;click:外勤签到;click:bmapView/2;click:签到");
        List<String> shown = steps("click:签到记录;click:iv_right;click:llSearch;type:edtSearch=中山;key:ENTER;click:map_view/2");
        assertTrue(top() instanceof LocationAreaActivity);
        // 中山 is sent percent-encoded as UTF-8: %E4%B8%AD%E5%B1%B1.
        assertNotNull(asked("gpssigns?user=U0001&searchWhere=%E4%B8%AD%E5%B1%B1"));
        assertTrue(shown.contains("中山公园办事点") && !shown.contains("市政府大楼"));
    }
}
