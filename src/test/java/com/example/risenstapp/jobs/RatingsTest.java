package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.StarRatingDetailsActivity;
import com.example.risenstapp.activity.TabInformationActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * FT_TAB_100 TabInformationActivity (服务评价) with its tabs: StarRatingListFragment → FT_TAB_500
 * StarRatingDetailsActivity, a rating sent with the row's action, TabInforListFragment, TabInforStarsListFragment.
 */
public class RatingsTest extends ListJob {

    /** A rating sent from a row is kept by the stand-in and shows in that window's details. */
    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:服务评价");
        assertTrue(top() instanceof TabInformationActivity);
        assertTrue(shown.contains("综合受理窗口  张敏"));
        steps("click:我要评价;click:综合受理窗口");
        Map<String, String> rating = rows("ratings").get(0);
        assertEquals("W01", rating.get("windowId"));
        assertEquals("5", rating.get("hintCount"));
        assertEquals("zhangsan", rating.get("nameText"));
        shown = steps("click:窗口评分;click:综合受理窗口");
        assertTrue(top() instanceof StarRatingDetailsActivity);
        assertEquals(3, rowCount(R.id.xListView));
        assertTrue(shown.contains("办事快捷，非常满意") && shown.contains("服务热情，一次办结。") && !shown.contains("材料一次告知清楚。"));
    }

    /** Scrolling to the end of a window's details asks for the next page and adds its rows once. */
    @Test
    public void moreRatings() throws Exception {
        steps("click:服务评价");
        for (int i = 0; i < 20; i++) {
            Map<String, String> row = new java.util.LinkedHashMap<String, String>();
            row.put("id", "M" + i);
            row.put("windowId", "W01");
            row.put("content", "评价" + i);
            server.rows("ratings").add(row);
        }
        steps("click:窗口评分;click:综合受理窗口");
        assertEquals(20, rowCount(R.id.xListView));
        steps("drag:xListView=0.5 0.9,0.5 0.05;drag:xListView=0.5 0.9,0.5 0.05;drag:xListView=0.5 0.9,0.5 0.05");
        assertEquals(22, rowCount(R.id.xListView));
    }

    /** The guide tab opens a guide; the star list tab is searched through the screen's search box. */
    @Test
    public void guidesAndStarSearch() throws Exception {
        List<String> shown = steps("click:服务评价;click:办事指南;click:企业开办指南");
        assertTrue(top() instanceof FromActivity);
        assertTrue(shown.contains("128"));
        shown = steps("back;click:星级榜");
        assertTrue(shown.contains("不动产登记窗口") && shown.contains("李强"));
        shown = steps("click:fileSearch;type:edtSearch=社保;click:fileSearch");
        assertNotNull(asked("windows?searchWhere=%25E7%25A4%25BE%25E4%25BF%259D&searchType=title"));
        assertTrue(shown.contains("社保医保窗口") && !shown.contains("不动产登记窗口"));
    }

    /** The rating screen is shown again after the user turns the device on each of its tabs. */
    @Test
    public void turnTheDevice() throws Exception {
        List<String> shown = steps("click:服务评价;turn;click:办事指南;turn;click:星级榜;turn");
        assertTrue(top() instanceof TabInformationActivity);
        assertTrue(shown.contains("综合受理窗口  张敏"));
    }
}
