package com.example.risenstapp.jobs;

import android.webkit.WebView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.MeetingActivity;
import com.example.risenstapp.activity.MeetingFlowActivty;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LT_MTR_001 MeetingActivity (会议安排): meetings by date, a picked date; LT_MTR_002 MeetingFlowActivty: the agenda tabs. */
public class MeetingsTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:业务大厅;click:会议安排");
        assertTrue(top() instanceof MeetingActivity);
        assertTrue(shown.containsAll(java.util.Arrays.asList("2026-12-15", "年度工作部署会", "工作要点分解落实会", "2026-12-22")));

        shown = steps("click:年度工作部署会");
        assertTrue(top() instanceof MeetingFlowActivty);
        assertTrue(shown.contains("[x] 12-15") && shown.contains("[ ] 12-16"));
        steps("click:第一天");
        WebView web = (WebView) top().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(web).getLastLoadedUrl().equals(com.example.risenstapp.util.TagUtils.getJs("")));
        assertTrue(windows().size() == 1);

        steps("back;click:tvTime;click:timeselector_day/0;click:确定");
        String date = ((android.widget.TextView) top().findViewById(R.id.tvTime)).getText().toString();
        assertTrue(asked("meetings?group=date&into=meetingBook&date=" + date) != null);
        int meetings = 0;
        for (Map<String, String> row : rows("meetings")) {
            meetings += row.get("date").equals(date) ? 1 : 0;
        }
        assertEquals(meetings == 0 ? 0 : 1, rowCount(R.id.xListView));
    }
}
