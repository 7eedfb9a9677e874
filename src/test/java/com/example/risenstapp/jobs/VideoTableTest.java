package com.example.risenstapp.jobs;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.TableActivity;
import com.example.risenstapp.activity.TableDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** TABLT_STR_001 TableActivity (在线视频) → TABLT_MOR_001 TableDetailActivity: sections, more, search, a video's detail. */
public class VideoTableTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:业务大厅;click:在线视频");
        assertTrue(top() instanceof TableActivity);
        assertTrue(shown.containsAll(java.util.Arrays.asList("党建学习", "业务培训", "安全教育", "公文写作规范")));
        // The first iv_zxsp opens the first video of the first section.
        shown = steps("click:iv_zxsp");
        assertTrue(top() instanceof FromActivity);
        assertTrue(shown.contains("专题党课录像。"));

        shown = steps("back;click:tv_more");
        assertTrue(top() instanceof TableDetailActivity);
        // tv_more opens the full list of its section, 党建学习, so videos from other sections are
        // absent.
        assertEquals("党建学习", top().getIntent().getStringExtra("kind"));
        assertTrue(shown.contains("廉政警示教育片") && !shown.contains("公文写作规范"));
        shown = steps("type:searched=故事;click:btnClear");
        assertTrue(shown.contains("红色故事会") && !shown.contains("廉政警示教育片"));
        shown = steps("click:iv_zxsp");
        assertTrue(top() instanceof FromActivity);
        // The detail opened after the search is for V02, and its content must not be the earlier
        // detail's.
        assertEquals("V02", top().getIntent().getStringExtra("video"));
        assertFalse(shown.contains("专题党课录像。"));
        assertTrue(shown.contains("讲述身边的红色故事。"));
    }
}
