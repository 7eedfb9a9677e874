package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.SecondFromListActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LTST_STR_001 SecondFromListActivity (我的收藏): tabs reload the rows, a favourite is removed, a row opens its item. */
public class FavoritesTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:我的收藏");
        assertTrue(top() instanceof SecondFromListActivity);
        assertEquals(4, rowCount(R.id.listview));
        shown = steps("click:新闻");
        // The tab name is sent percent-encoded: 新闻 as %E6%96%B0%E9%97%BB.
        assertTrue(asked("favorites?category=%E6%96%B0%E9%97%BB") != null);
        assertTrue(shown.contains("新建政务服务中心投入使用") && !shown.contains("关于做好安全生产检查的通知"));

        // Dragging left across the row reveals 取消收藏. F04 must then be gone from the server's data,
        // not only from the list.
        steps("drag:防汛应急演练圆满完成=0.9 0.5,0.2 0.5;click:取消收藏");
        for (Map<String, String> row : rows("favorites")) {
            assertFalse(row.get("id").equals("F04"));
        }
        shown = steps("click:全部");
        // 全部 reloads the list: the earlier 4 rows minus the removed one give 3.
        assertEquals(3, rowCount(R.id.listview));
        assertFalse(shown.contains("防汛应急演练圆满完成"));

        shown = steps("click:关于做好安全生产检查的通知");
        assertTrue(top() instanceof FromActivity);
        // Opening a row passes its id to the item screen as onclickItemId.
        assertEquals("N002", top().getIntent().getStringExtra("onclickItemId"));
        assertTrue(shown.contains("2026-12-22"));
    }
}
