package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.TabLayoutActivity;
import com.lorvinia.util.TimeUtile;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * TAB_LT_STR FromListActivity (公文办理) with its year bar and date picker (openRSDateView → changeData),
 * and FT_TAB_001 TabLayoutActivity with each fragment it hosts: detail, list, meetings, comments.
 */
public class DocumentsTest extends ListJob {

    /** The year buttons and the year picked in the date dialog ask the stand-in for that year's documents. */
    @Test
    @Override
    public void run() throws Exception {
        steps("click:公文办理");
        assertTrue(top() instanceof FromListActivity);
        assertEquals(7, rowCount(R.id.xListView));
        int year = Integer.parseInt(TimeUtile.getYear()) - 1;
        steps("click:上一年");
        assertEquals(year + "", ((android.widget.TextView) top().findViewById(R.id.tvTime)).getText().toString());
        assertEquals(ofYear(year), rowCount(R.id.xListView));
        List<String> shown = steps("click:tvTime");
        assertTrue(shown.contains("选择时间") && shown.contains(year + ""));
        steps("click:timeselector_year/0;click:确定");
        String picked = ((android.widget.TextView) top().findViewById(R.id.tvTime)).getText().toString();
        assertNotNull(asked("docs?year=" + picked + "&"));
        assertEquals(ofYear(Integer.parseInt(picked)), rowCount(R.id.xListView));
        steps("click:tvTime");
        android.widget.NumberPicker years = windows().get(windows().size() - 1).findViewById(R.id.timeselector_year);
        assertTrue(years.getMaxValue() > Integer.parseInt(TimeUtile.getYear()));
    }

    private int ofYear(int year) throws Exception {
        int n = 0;
        for (Map<String, String> row : rows("docs")) {
            n += row.get("year").equals(year + "") ? 1 : 0;
        }
        return n;
    }

    /** A document opens its tabs: the text, the flow records, its meetings and comments, where one is sent. */
    @Test
    public void documentTabs() throws Exception {
        List<String> shown = steps("click:公文办理;click:关于印发年度工作要点的通知");
        assertTrue(top() instanceof TabLayoutActivity);
        assertTrue(shown.contains("办发〔2026〕1号"));
        shown = steps("click:流转记录");
        assertTrue(shown.contains("部门审核") && shown.contains("陈建国") && !shown.contains("李四"));
        shown = steps("click:相关会议");
        assertTrue(shown.contains("2026-12-15") && shown.contains("年度工作部署会") && !shown.contains("财务管理专题会"));
        shown = steps("click:办理意见");
        assertTrue(shown.contains("同意印发。"));
        shown = steps("type:edtIMContent=请尽快落实;click:btnSendMsg");
        Map<String, String> sent = rows("docComments").get(0);
        assertEquals("请尽快落实", sent.get("content"));
        assertEquals("D01", sent.get("docId"));
        assertEquals("zhangsan", sent.get("userName"));
        assertTrue(shown.contains("请尽快落实") && shown.contains(sent.get("time")));
    }

    /** A document's text is shown again after the user turns the device on each of its tabs. */
    @Test
    public void turnTheDevice() throws Exception {
        List<String> shown = steps("click:公文办理;click:关于印发年度工作要点的通知;turn;click:流转记录;turn;click:相关会议;turn;click:办理意见;turn");
        assertTrue(top() instanceof TabLayoutActivity);
        assertTrue(shown.contains("办发〔2026〕1号"));
    }
}
