package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromPicListActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** LT_STR_002 FromPicListActivity (图片新闻): picture rows, refresh, paging, search, a row opens its detail. */
public class PictureListTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:图片新闻");
        assertTrue(top() instanceof FromPicListActivity);
        assertTrue(shown.contains("市政府召开年度工作部署会") && shown.contains("2026-12-22"));
        // One pull to refresh, then three drags up to reach the end and load page 2.
        steps("drag:xListView=0.5 0.1,0.5 0.6;drag:xListView=0.5 0.9,0.5 0.05;drag:xListView=0.5 0.9,0.5 0.05;drag:xListView=0.5 0.9,0.5 0.05");
        // The first page asks for 20 rows with an empty search.
        assertNotNull(asked("photos?count=20&searchWhere=&searchType=title&page=1&"));
        assertNotNull(asked("page=2&"));
        // 20 rows from page 1 plus 2 from page 2.
        assertEquals(22, rowCount(R.id.xListView));

        shown = steps("click:fileSearch;type:edtSearch=社区");
        // Only the two 社区 titles match.
        assertEquals(2, rowCount(R.id.xListView));
        assertTrue(shown.contains("志愿者服务队走进社区") && shown.contains("社区养老服务中心揭牌"));
        shown = steps("click:社区养老服务中心揭牌");
        assertTrue(top() instanceof FromActivity);
        // The row's id reaches the detail as onclickItemId.
        assertEquals("P22", top().getIntent().getStringExtra("onclickItemId"));
        assertTrue(shown.contains("社区养老服务中心揭牌。相关部门负责人出席并讲话，活动取得良好效果。"));
    }
}
